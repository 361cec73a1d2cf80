/**
 * Empty abstract base type; RecordSlot extends it and holds all the state.
 */
public abstract class RecordBase {}
