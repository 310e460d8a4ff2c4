/*
 * Fixed-capacity ring queue of up to 100 short-array chunks. add and get are synchronized, so one
 * thread can enqueue while another dequeues. add stores the caller's array reference together with
 * a sample count. get returns entries in insertion order, or null when the queue is empty.
 */
package com.sellarel.mcloud.acl.common.audio;

public class CircularBuffer {
	
	private final int MAX = 100;
    /**
     * Static, so every new instance overwrites it for all instances.
     */
    public static int EleBufSize = 0;
    
    public int iadd = 0;
    public int iget = 0;
    private int elementcounts = 0;
    
    /**
     * The element sized by bufSize is replaced with a fresh one on every add.
     */
    private Element mElement = null;
    private Element []buffer = null;
        
    public CircularBuffer(int bufSize){
    	EleBufSize = bufSize;
    	this.mElement = new Element(bufSize);
    	this.buffer = new Element[MAX];
    }
    
    /**
     * Advances an index and wraps from 99 back to 0.
     */
    private int addring(int oldvalue)
    {
        int l = oldvalue;
        if(l+1 == MAX){
            l = 0;
        }else{
            l++;
        }
        
        return l;
    }
    
    public synchronized Element get(){
    	Element item = null;
        if(elementcounts > 0)
        {
        	int getindex = this.iget;
            this.iget = addring(iget);
            elementcounts--;
            item =  this.buffer[getindex];
        }else{
        	System.out.printf("CircularBuffer.get() ==> empty!");
	   	}
        return item;
    }
    
    public synchronized boolean add(short[] item, int itemnumber){
    	boolean result = false;
        // When the queue is full, the item is dropped and false is returned.
        if(elementcounts < MAX)
        {
        	this.mElement = new Element(0);
        	this.mElement.element = item;
        	this.mElement.elength = itemnumber;
            this.buffer[this.iadd] = mElement;
            this.iadd = addring(iadd);
            elementcounts++;
            result = true;
        }else{
        	System.out.printf("CircularBuffer.add() ==> full!");
        }
        return result;
    }

    public boolean isempty(){
        return (elementcounts==0);
    } 

    public boolean isfull(){
        return (elementcounts==MAX);
    }
    
    /**
     * True while the next write slot is 99, the last index; this is not a count check, and it
     * becomes true again on each lap.
     */
    public boolean firstMaxCapa(){
    	return (iadd == MAX - 1);
    }
    
    protected class Element{
    	public short []element;
    	public int elength = 0;
    	
    	public Element(int bufSize){
    		this.element = new short[bufSize];
    	}
    }
}
