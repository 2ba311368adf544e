/*
 * Keeps one byte array in a named RMS record store. save adds the first record when the store is
 * empty and otherwise overwrites record 1; load returns record 1, or null when there is no store
 * or no record. Failures are printed and swallowed.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStorage{
	public RecordStore store = null;

	public RecordStorage(String name){
		try{
			if(this.store == null){
				this.store = RecordStore.openRecordStore(name, true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Leaves store null, so save does nothing and load returns null.
	 */
	public RecordStorage(){
	}

	public final void close(){
		try{
			if(this.store != null){
				this.store.closeRecordStore();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public final void save(byte[] data, int offset, int numBytes){
		try{
			if(this.store == null){ return; }

			if (this.store.getNumRecords() == 0){
				this.store.addRecord(data, offset ,numBytes);
			} else {
				this.store.setRecord(1, data, offset, numBytes);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}


	public final byte[] load(){
		byte[] data = null;
		int i = 0;

		try{
			if(this.store != null){
				i = this.store.getNumRecords();
			}
		
			if(i == 0){ return null; }
			
			data = this.store.getRecord(1);
		} catch(Exception e){
			e.printStackTrace();
		}

		return data;
	}
}
