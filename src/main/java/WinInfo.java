/**
Information for window size and location
 **/


class WinInfo{
    public int xloc;
    public int yloc;
    public int xsize;
    public int ysize;
    int verbose=0;
    WinInfo(int xloc,int yloc, int xsize, int ysize){
	this.xloc=xloc;
	this.yloc=yloc;
	this.xsize=xsize;
	this.ysize=ysize;
    }

    /**
     * Reads four space-separated integers in xloc, yloc, xsize, ysize order, the same format
     * toString writes, e.g. " 10 20 30 40".
     */
    WinInfo(String  winSizeDef){// decode a string like " 10 20 30 40"
	int[] values = extInt(winSizeDef, 4);
	xloc  = values[0];
	yloc  = values[1];
	xsize = values[2];
	ysize = values[3];
    }

    public String toString(){
	String winSizeDef = " "+xloc+" "+ yloc + " " + xsize + " " + ysize;
	return winSizeDef;
    }


    /** partition a string contining int
	numbers into integers put in the
	vector function value
    */

    int[] extInt(String s1, int nr){
	int  [] result     = new int[nr];
	int idx0 = -1;
	if(verbose>0){System.out.println(s1);}
	// The first nr-1 tokens each end at the next space, with runs of spaces skipped; the last is
	// the trimmed remainder, so no trailing space is needed. For " 10 20 30 40" the tokens end at
	// indices 3, 6 and 9, leaving " 40".
	for(int i=0; i<nr-1;i++){
	    idx0++;
	    while(s1.charAt(idx0)==' '){idx0++;}
	    int idx1 = s1.indexOf(' ', idx0);
	    String strtok = s1.substring(idx0, idx1);
	    result[i] =(new Integer(strtok)).intValue();
	    if(verbose>0){System.out.println(strtok + " " +
	    idx0 + "  "+ idx1);}
	    idx0 = idx1;
	}    
	String strtok2 = s1.substring(idx0).trim();

	if(verbose>0){System.out.println(strtok2);}
	
	result[nr-1] =(new Integer(strtok2)).intValue();
	return result;
    }		
}
