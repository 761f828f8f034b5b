package routines.system;

/**
 * A row that can be written to a stream and read back, as the job's sort rows are when tMap_1
 * stores its temp data on disk.
 */
public interface IPersistableRow<R> {

	public void writeData(java.io.ObjectOutputStream out);

	public void readData(java.io.ObjectInputStream in);

}
