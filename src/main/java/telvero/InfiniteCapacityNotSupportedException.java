package telvero;

/*
 * Exception for when the code encounters a infinite capacity place.
 */

public class InfiniteCapacityNotSupportedException extends Exception{
	
	/**
	 * Main recognises this exception when it reaches it wrapped inside a SAXException, and prints
	 * the -cmax hint.
	 */
	public InfiniteCapacityNotSupportedException(){
		super();
	}
	
	public InfiniteCapacityNotSupportedException(String msg){
		super(msg);
	}

}
