public final class Config {
    public byte mode;
    public byte fieldA;
    public byte fieldB;

    public Config(int mode) {
        this.mode = (byte)mode;
        switch (mode) {
            case 2: {
                this.fieldB = 9;
                this.fieldA = 9;
                break;
            }
            case 0: {
                this.fieldB = 4;
                break;
            }
            case 1: {
                break;
            }
        }
    }
}
