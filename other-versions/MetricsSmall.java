/**
 * Holds 83 integer constants, metric0 to metric82, each behind a final method that takes nothing
 * and keeps no state, so results never vary between calls. Each method of a given name returns
 * what the same method in MetricsLarge and MetricsMedium returns, so callers see no difference
 * among the three.
 */
public final class MetricsSmall extends Engine {
    public final int metric0() { return 4; }
    public final int metric1() { return 12; }
    /**
     * Negative results come from metric2, metric28, metric31, metric56, metric57 and metric69; a
     * caller adding one of these reduces its total.
     */
    public final int metric2() { return -23; }
    /**
     * metric3, metric38 and metric68 give 0, so they shift nothing when added or subtracted.
     */
    public final int metric3() { return 0; }
    public final int metric4() { return 4; }
    public final int metric5() { return 23; }
    public final int metric6() { return 169; }
    public final int metric7() { return 186; }
    public final int metric8() { return 64; }
    public final int metric9() { return 3; }
    public final int metric10() { return 57; }
    public final int metric11() { return 207; }
    public final int metric12() { return 14; }
    public final int metric13() { return 320; }
    public final int metric14() { return 240; }
    public final int metric15() { return 16; }
    public final int metric16() { return 70; }
    public final int metric17() { return 238; }
    public final int metric18() { return 16; }
    public final int metric19() { return 4; }
    public final int metric20() { return 12; }
    public final int metric21() { return 178; }
    public final int metric22() { return 220; }
    public final int metric23() { return 212; }
    public final int metric24() { return 254; }
    public final int metric25() { return 16; }
    public final int metric26() { return 144; }
    public final int metric27() { return 176; }
    public final int metric28() { return -5; }
    public final int metric29() { return 15; }
    public final int metric30() { return 144; }
    public final int metric31() { return -68; }
    public final int metric32() { return 236; }
    public final int metric33() { return 162; }
    /**
     * BorderLayout.computeEdges removes metric34 and metric37 from the height and metric35 and
     * metric36 from the width; with 44 and 9, height 80 and width 100 become 36 and 91.
     */
    public final int metric34() { return 44; }
    public final int metric35() { return 9; }
    public final int metric36() { return 9; }
    public final int metric37() { return 44; }
    public final int metric38() { return 0; }
    public final int metric39() { return 1; }
    public final int metric40() { return 20; }
    public final int metric41() { return 9; }
    public final int metric42() { return 8; }
    public final int metric43() { return 8; }
    public final int metric44() { return 4; }
    public final int metric45() { return 28; }
    public final int metric46() { return 5; }
    /**
     * The six methods from metric47 to metric52 return 9; BorderLayout takes metric50 plus
     * metric51, 18, off the width, so width 100 leaves 82.
     */
    public final int metric47() { return 9; }
    public final int metric48() { return 9; }
    public final int metric49() { return 9; }
    public final int metric50() { return 9; }
    public final int metric51() { return 9; }
    public final int metric52() { return 9; }
    public final int metric53() { return 20; }
    public final int metric54() { return 41; }
    public final int metric55() { return 1; }
    public final int metric56() { return -52; }
    public final int metric57() { return -36; }
    public final int metric58() { return 62; }
    public final int metric59() { return 20; }
    /**
     * The eight methods metric60 to metric67 return the same 4, so reading any of them gives the
     * same result.
     */
    public final int metric60() { return 4; }
    public final int metric61() { return 4; }
    public final int metric62() { return 4; }
    public final int metric63() { return 4; }
    public final int metric64() { return 4; }
    public final int metric65() { return 4; }
    public final int metric66() { return 4; }
    public final int metric67() { return 4; }
    public final int metric68() { return 0; }
    public final int metric69() { return -36; }
    public final int metric70() { return 235; }
    /**
     * All constants fall between -68 and 296, which fits the short type BorderLayout casts its
     * results to.
     */
    public final int metric71() { return 296; }
    public final int metric72() { return 277; }
    public final int metric73() { return 212; }
    public final int metric74() { return 23; }
    public final int metric75() { return 9; }
    public final int metric76() { return 4; }
    public final int metric77() { return 4; }
    public final int metric78() { return 9; }
    public final int metric79() { return 4; }
    public final int metric80() { return 9; }
    public final int metric81() { return 4; }
    public final int metric82() { return 16; }
}
