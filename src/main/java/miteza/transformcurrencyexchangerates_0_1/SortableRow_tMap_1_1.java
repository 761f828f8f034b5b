/*
 * Holds one row1 record together with a string key so that rows can be ordered by that key and
 * written to and read back from object streams. fillFrom takes the row1 fields and the key into
 * flat fields, and compareTo orders rows by the key alone. writeData and readData persist every
 * field in one fixed order, and copyDataTo puts the row1 fields back into a row1Struct. readData
 * decodes strings through a static byte buffer and lock imported from row1Struct, and grows that
 * buffer when a string is longer than it.
 */
package miteza.transformcurrencyexchangerates_0_1;

import static miteza.transformcurrencyexchangerates_0_1.transformCurrencyExchangeRates.row1Struct.commonByteArrayLock_MITEZA_transformCurrencyExchangeRates;
import static miteza.transformcurrencyexchangerates_0_1.transformCurrencyExchangeRates.row1Struct.commonByteArray_MITEZA_transformCurrencyExchangeRates;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import routines.system.IPersistableRow;

class SortableRow_tMap_1_1 implements Comparable<SortableRow_tMap_1_1>,IPersistableRow<SortableRow_tMap_1_1> {
	
				/**
				 * Written first by writeData and restored by readData, but fillFrom and copyDataTo
				 * neither set nor read it, so it keeps its default false unless it is assigned
				 * directly or read from a stream.
				 */
				boolean is__rejectedInnerJoin;
				/**
				 * Sort key passed to fillFrom; it is the only field compareTo looks at, and it is
				 * the last item in the stream.
				 */
				String exprKey_fromid__currency_code;    
		    	/**
		    	 * A primitive long, so unlike the boxed ids it cannot be null and is written
		    	 * without a null marker.
		    	 */
		    	long row1__period_id;
		    	String row1__currency_from_code;
		    	String row1__currency_to_code;
		    	/**
		    	 * Boxed, so it may be null; writeData encodes null as a single marker byte -1
		    	 * instead of an int.
		    	 */
		    	Integer row1__currency_from_id;
		    	Integer row1__currency_to_id;
		    	/**
		    	 * Persisted with writeObject as a serialized object, so a null rate round-trips as
		    	 * null without a separate marker.
		    	 */
		    	java.math.BigDecimal row1__exchange_rate;
		    	

		
		/**
		 * Job instance this row belongs to, fixed at construction.
		 */
		final transformCurrencyExchangeRates job;

		SortableRow_tMap_1_1 (transformCurrencyExchangeRates job)
		{
			this.job = job;
		}

		/**
		 * Copies each row1 field by reference and stores the key. Strings, Integer and BigDecimal
		 * are immutable, so later reassignments inside the row1Struct do not reach this row. A
		 * null row1 throws NullPointerException on the first access.
		 */
		public void fillFrom(transformCurrencyExchangeRates.row1Struct row1,String exprKey_fromid__currency_code)
		{ 
     		row1__period_id = row1.period_id;
			
       	  
     		row1__currency_from_code = row1.currency_from_code;
			
       	  
     		row1__currency_to_code = row1.currency_to_code;
			
       	  
     		row1__currency_from_id = row1.currency_from_id;
			
       	  
     		row1__currency_to_id = row1.currency_to_id;
			
       	  
     		row1__exchange_rate = row1.exchange_rate;
			
       	  
	            this.exprKey_fromid__currency_code=exprKey_fromid__currency_code;
            
        }
        
        /**
         * Reverse of fillFrom: overwrites the six row1 fields of the given struct and leaves the
         * key and the rejected flag behind, so after writeData and readData it rebuilds the struct
         * as fillFrom captured it.
         */
        public void copyDataTo(transformCurrencyExchangeRates.row1Struct row1)
		{ 
       		row1.period_id = row1__period_id;
       		
			  		            	
            	
       		row1.currency_from_code = row1__currency_from_code;
       		
			  		            	
            	
       		row1.currency_to_code = row1__currency_to_code;
       		
			  		            	
            	
       		row1.currency_from_id = row1__currency_from_id;
       		
			  		            	
            	
       		row1.currency_to_id = row1__currency_to_id;
       		
			  		            	
            	
       		row1.exchange_rate = row1__exchange_rate;
        }        
        
        
        
    	@Override
    	public String toString() {
    		
    		// Starts from Object's class-name-and-hash text, then appends the six row1 fields as
    		// name=value pairs. The key and the rejected flag are not printed, so two rows that
    		// print the same can still sort differently.
    		StringBuilder sb = new StringBuilder();
    		sb.append(super.toString());
    		sb.append("["); 
            
          	
          	    sb.append("row1__period_id");
          	    sb.append('=');
          	    sb.append(String.valueOf(row1__period_id));
          	    sb.append(", ");
          	
          	
          	
          	    sb.append("row1__currency_from_code");
          	    sb.append('=');
          	    sb.append(String.valueOf(row1__currency_from_code));
          	    sb.append(", ");
          	
          	
          	
          	    sb.append("row1__currency_to_code");
          	    sb.append('=');
          	    sb.append(String.valueOf(row1__currency_to_code));
          	    sb.append(", ");
          	
          	
          	
          	    sb.append("row1__currency_from_id");
          	    sb.append('=');
          	    sb.append(String.valueOf(row1__currency_from_id));
          	    sb.append(", ");
          	
          	
          	
          	    sb.append("row1__currency_to_id");
          	    sb.append('=');
          	    sb.append(String.valueOf(row1__currency_to_id));
          	    sb.append(", ");
          	
          	
          	
          	    sb.append("row1__exchange_rate");
          	    sb.append('=');
          	    sb.append(String.valueOf(row1__exchange_rate));
          	    
          	
    		sb.append("]");
    		
    		return sb.toString();
    	}

    	/**
    	 * Rows with equal keys compare as 0 whatever their row1 fields hold, so a sorted structure
    	 * that treats 0 as equality sees them as duplicates.
    	 */
    	public int compareTo(SortableRow_tMap_1_1 other) {
    		
	        // The -1 start value is always overwritten, because both the early return and the
	        // final return give the result of comparing the keys.
	        int returnValue = -1;
	        
	        
			// Example: for keys "EUR" and "USD", String.compareTo gives 'E' - 'U' = 69 - 85 = -16,
			// so the EUR row sorts first.
			returnValue = checkNullsAndCompare(this.exprKey_fromid__currency_code, other.exprKey_fromid__currency_code);
        	if(returnValue != 0) {
        	return returnValue;
        }
			
			

    		return returnValue;
    	}

    	/**
    	 * A null never passes instanceof Comparable, so any null falls through to the later
    	 * branches. Null against non-null returns 1 and non-null against null returns -1, which
    	 * puts null keys after all others in ascending order. Two nulls compare equal.
    	 */
    	private int checkNullsAndCompare(Object object1, Object object2) {
    		int returnValue = 0;
	        if (object1 instanceof Comparable && object2 instanceof Comparable) {
	            returnValue = ((Comparable) object1).compareTo(object2);
	        } else if (object1 != null && object2 != null) {
	            // Reached only when both values are non-null and at least one is not Comparable,
	            // which a pair of String keys never is.
	            returnValue = compareStrings(object1.toString(), object2.toString());
	        } else if (object1 == null && object2 != null) {
	            returnValue = 1;
	        } else if (object1 != null && object2 == null) {
	            returnValue = -1;
	        } else {
	            returnValue = 0;
	        }

    		return returnValue;
    	}

	    private int compareStrings(String string1, String string2) {
			return string1.compareTo(string2);
		}
	    
	    



		public void readData(ObjectInputStream dis) {

			// The imported lock is held for the whole read because every string is decoded through
			// the same static buffer, which another thread could otherwise replace or overwrite in
			// the middle of a decode.
			synchronized (commonByteArrayLock_MITEZA_transformCurrencyExchangeRates) {

				try {

					int length = 0;
					
						// Fields must be read in exactly the order writeData wrote them: flag,
						// period id, from code, to code, from id, to id, rate, key. Any mismatch
						// shifts every later value.
						this.is__rejectedInnerJoin = dis.readBoolean();
					
					
				            
		                    this.row1__period_id = dis.readLong();
					
				            
		                    // A length of -1 marks a null string; otherwise that many bytes
		                    // follow, decoded with the platform default charset, as writeData
		                    // encoded them.
		                    length = dis.readInt();

							if (length == -1) {
								this.row1__currency_from_code = null;
							} else {
										// Buffer growth example: from an empty buffer, a 3-byte
										// string allocates 1024 bytes; a later 1500-byte string
										// exceeds 1024 and allocates 2 * 1500 = 3000. A zero
										// length never grows the buffer and yields an empty
										// string.
										if(length > commonByteArray_MITEZA_transformCurrencyExchangeRates.length){
												if(length < 1024 && commonByteArray_MITEZA_transformCurrencyExchangeRates.length == 0) {
														commonByteArray_MITEZA_transformCurrencyExchangeRates = new byte[1024];
												} else {
													commonByteArray_MITEZA_transformCurrencyExchangeRates = new byte[2 * length];
												}
										}
									// readFully blocks until all length bytes arrive and throws
									// EOFException if the stream ends first, which is wrapped
									// below.
									dis.readFully(commonByteArray_MITEZA_transformCurrencyExchangeRates, 0, length);
									this.row1__currency_from_code = new String(commonByteArray_MITEZA_transformCurrencyExchangeRates, 0, length);
							}
						
					
				    length = dis.readInt();

							if (length == -1) {
								this.row1__currency_to_code = null;
							} else {
										if(length > commonByteArray_MITEZA_transformCurrencyExchangeRates.length){
												if(length < 1024 && commonByteArray_MITEZA_transformCurrencyExchangeRates.length == 0) {
														commonByteArray_MITEZA_transformCurrencyExchangeRates = new byte[1024];
												} else {
													commonByteArray_MITEZA_transformCurrencyExchangeRates = new byte[2 * length];
												}
										}
									dis.readFully(commonByteArray_MITEZA_transformCurrencyExchangeRates, 0, length);
									this.row1__currency_to_code = new String(commonByteArray_MITEZA_transformCurrencyExchangeRates, 0, length);
							}
						
					
				    // The marker byte is read into length; only -1 means null, and any other value
				    // means an int follows.
				    length = dis.readByte();

							if (length == -1) {
								this.row1__currency_from_id = null;
							} else {
		                    this.row1__currency_from_id = dis.readInt();
							}
						
					
				    length = dis.readByte();

							if (length == -1) {
								this.row1__currency_to_id = null;
							} else {
		                    this.row1__currency_to_id = dis.readInt();
							}
						
					
				            
		                    	// readObject can throw ClassNotFoundException, which the second
		                    	// catch handles; a null written by writeObject comes back as null.
		                    	this.row1__exchange_rate = (java.math.BigDecimal)dis.readObject();
					
				            
		                    length = dis.readInt();

							if (length == -1) {
								this.exprKey_fromid__currency_code = null;
							} else {
										if(length > commonByteArray_MITEZA_transformCurrencyExchangeRates.length){
												if(length < 1024 && commonByteArray_MITEZA_transformCurrencyExchangeRates.length == 0) {
														commonByteArray_MITEZA_transformCurrencyExchangeRates = new byte[1024];
												} else {
													commonByteArray_MITEZA_transformCurrencyExchangeRates = new byte[2 * length];
												}
										}
									dis.readFully(commonByteArray_MITEZA_transformCurrencyExchangeRates, 0, length);
									this.exprKey_fromid__currency_code = new String(commonByteArray_MITEZA_transformCurrencyExchangeRates, 0, length);
							}
						

				} catch (IOException e) {
					// The method declares no checked exceptions, so I/O failures and an early end
					// of stream surface as a RuntimeException wrapping the cause.
					throw new RuntimeException(e);

				} catch (java.lang.ClassNotFoundException eCNFE) {
					throw new RuntimeException(eCNFE);
				} 
			}

    	}




		/**
		 * Writes the fields in the order readData expects. Each string gets its own array from
		 * getBytes instead of the shared buffer, so no lock is taken here.
		 */
		public void writeData(ObjectOutputStream dos) {

			try {

				
					
						dos.writeBoolean(this.is__rejectedInnerJoin);
					
				            
		            	
		            		dos.writeLong(this.row1__period_id);
					
				            
		            	
		            		// A null string becomes the int -1 with no bytes, while an empty
		            		// string writes length 0, which readData turns back into an empty
		            		// string, so the two stay distinct.
		            		if(this.row1__currency_from_code == null){
		            				dos.writeInt(-1);
		            		}else{
		            				byte[] byteArray=this.row1__currency_from_code.getBytes();
		            				dos.writeInt(byteArray.length);
		            				dos.write(byteArray);
		            		}
		            	
					
				            
		            	
		            		if(this.row1__currency_to_code == null){
		            				dos.writeInt(-1);
		            		}else{
		            				byte[] byteArray=this.row1__currency_to_code.getBytes();
		            				dos.writeInt(byteArray.length);
		            				dos.write(byteArray);
		            		}
		            	
					
				            
		            	
		            		// Nullable ints use a one-byte marker: -1 alone for null, or 0
		            		// followed by the four-byte value, so an id of 7 takes five bytes.
		            		if(this.row1__currency_from_id == null){
		            				dos.writeByte(-1);
		            		}else{
							    dos.writeByte(0);
		            			dos.writeInt(this.row1__currency_from_id);
		            		}
		            	
					
				            
		            	
		            		if(this.row1__currency_to_id == null){
		            				dos.writeByte(-1);
		            		}else{
							    dos.writeByte(0);
		            			dos.writeInt(this.row1__currency_to_id);
		            		}
		            	
					
				            
		            		// Java object serialization keeps the exact unscaled value and scale
		            		// of the rate.
		            		dos.writeObject(this.row1__exchange_rate);
					
				            
		            	
		            		// The key goes last, matching the final read in readData.
		            		if(this.exprKey_fromid__currency_code == null){
		            				dos.writeInt(-1);
		            		}else{
		            				byte[] byteArray=this.exprKey_fromid__currency_code.getBytes();
		            				dos.writeInt(byteArray.length);
		            				dos.write(byteArray);
		            		}
		            	
					

			} catch (IOException e) {

				throw new RuntimeException(e);
			} 


    	}
		
		
	}
