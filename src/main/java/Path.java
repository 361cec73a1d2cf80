/**
 * A holder around one actor. Kind 0 is a music channel (a kind 96 actor: slots[0] the sound,
 * slots[1] the path attached to it, flags[1] the volume). Kind 1 is a sound read from the game
 * data (a kind 64 actor holding the bytes, the content type and the player). Kind 2 is a font: a
 * kind 164 glyph record and the palette that draws its glyphs.
 */
public final class Path {
    public Actor actor;
    public Actor middle;
    public Actor top;
    public Palette palette;
    public byte kind;

    public Path(int source) {
        this.kind = (byte)source;
        switch (source) {
            default: {
                this.top  = new Actor(64);
                break;
            }
            case 0: {
                this.actor = new Actor(96);
                break;
            }
            case 2: {
                break;
            }
        }
    }
}
