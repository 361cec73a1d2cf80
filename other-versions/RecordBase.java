public abstract class RecordBase {}
