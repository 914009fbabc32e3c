import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Stack;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
* Methods to create, read, write, and manipulate a waveform.
* 
* Files not known to javax.sound are read either as raw samples or,
* if they carry a NIST SPHERE header, with the header settings.
*<pre>
*  ORDER  DESCRIPTION                  SAMPLES                            MODE
*  ------ ---------------------------- ---------------------------------- -----------
*  01     least significant byte first PC (8086 architecture)
*                                      of each SPEECH data sample
* 
*  10     most significant byte first  Mac (680x0)   		         motorola
*</pre>
*/

public class Wave{

    static int verbose=0;
  
    static boolean byteOrderMotorolaDefault=true;

    static void setDefaultByteOrderMotorola(boolean on){
	byteOrderMotorolaDefault=on;
    }

    String name="UNK";
    
    /**
     * name of the file from which this audioclip was read
     * or "UNK" if it is not from a file
     */
    String fileName="UNK";

    String channelName;

    /**
     * may be set optionally for display - read from label file or NIST header
     */
    String transcription=null;

    short[] samples = null;
	
    float sampleRate = 16000f;
	
    boolean samplesHaveChanged = false;
    boolean Nist = false;
	
    /**
     * The default is copied at construction, so later calls to setDefaultByteOrderMotorola do not
     * change existing waves.
     */
    boolean byteOrderMotorola = byteOrderMotorolaDefault;

    MlfEntry mE = null;

    Vector waveInfo=new Vector();

    Stack  undoStack = new Stack();

	
    /**
     * format read from the audio header, null if the file was not known to javax.sound
     */
    AudioFormat audioFormat=null;

    AudioFileFormat audioFileFormat=null;

    private boolean isReadOnly=false;

    Wave(){
    }

    Wave(float sampleRate){
	this.sampleRate=sampleRate;
    }

    /**
     * creates a wave from a vector of Short samples
     */
    Wave(Vector v){
	samples=new short[v.size()];
	for(int i=0;i<samples.length;i++)
	    samples[i]=(Short)v.get(i);
	System.out.println("New wave from Vector of size "+samples.length);
    }

    /**
     * denies that save can(should) be used.
     */
    public void setReadOnly(){
	isReadOnly=true;
    }

    /**
     * tells whether save should be denied.
     */
    public boolean isReadOnly(){
	return isReadOnly;
    }

    /**
     * set the name, e.g. display name.
     */
    public void setName(String name){
	this.name=name;
    }

    /**
     * return the name, e.g. display name.
     */
    public String getName(){
	return(name);
    }

    /**
     * return the current waveform data, use with care.
     * if you modify, it will affect this wave-object and anyone who has asked for this.
     */
    public short [] getSignal(){
	return(samples);
    }

    /**
    * prints the version and the file name of a default wave
    */
    public static void main(String[] args) throws Exception{
	System.out.println("Wave class, Version 1.2");	
	Wave[] w=new Wave[4]; 
        w[0]=new Wave(); 
	System.out.println("W : "+w[0].fileName);
    }

    /**
	 * duration of sound in seconds
	 */
    double duration(){
	// -1 signals that no samples are loaded.
	if(samples==null){
	    return(-1);
	}
	double d=(double)samples.length/sampleRate;
	return(d);
	    
    }

    /**  
	 * clamps the specified end to the samples
	 * returns a safe end
	 */
    int confirmEnd(int end){
	if(samples==null) return(0);
	// Only the upper end is clamped; negative values are returned unchanged.
	if (end>=samples.length){
	    end=samples.length-1;
	}
	return (end);
    }

    /**  
	 * return start/end samples of all labelled words
	 * in samples, not in seconds/hundreds of ns
	 */
    int[] getLabelBorders(){
	int [] r=new int[2*mE.wordCount()];
	for(int i=0;i<mE.wordCount();i++){
	    // A negative label time marks an unset border and is passed on as -1 rather than
	    // converted.
	    if(mE.start(i)<0)
		r[2*i]=-1;
	    else
		r[2*i]=(int)(mE.start(i)*sampleRate/10E6f);
	    if(mE.end(i)<0)
		r[2*i +1]=-1;
	    else
		r[2*i+1]=(int)(mE.end(i)*sampleRate/10E6f);
	}
	return(r);
    }    

    /**  
	 * return labels for the the borders
	 */
    String [] getLabelsForBorders(){
	String [] r=new String[2*mE.wordCount()];
	for(int i=0;i<mE.wordCount();i++){
	    r[2*i]=mE.words(i);
	    // End borders carry a null label so this array lines up index for index with
	    // getLabelBorders.
	    r[2*i+1]=null;
	}
	return(r);
    }    

    /**  saves the samples to fileName.
	 */
    void saveSamples() throws java.io.IOException{

	System.out.println("saving "+fileName);
	
	// A null audioFormat means the file was raw or NIST. NIST throws before any file is opened, so
	// the existing file is left untouched.
	if(audioFormat==null){
	    if(Nist){
		System.out.println("sorry, Nist save mode  not implemented");
		throw new IOException("Nist save mode not implemented");
	    }
	    DataOutputStream os=new DataOutputStream(new FileOutputStream(new File(fileName)));
	    os.write(SEUtils.packShort(samples,byteOrderMotorola));
	    os.close();
	}else{
	    System.out.println("Saving in format "+audioFormat);
	
	    byte[] b=SEUtils.packShort(samples,audioFormat.isBigEndian());
	    File f=new File(fileName);
	    ByteArrayInputStream bais=new ByteArrayInputStream(b);
	    // The frame count equals the sample count, which holds for one 16-bit sample per frame.
	    AudioInputStream ais=new AudioInputStream(bais,audioFormat,samples.length);
	    AudioSystem.write(ais,audioFileFormat.getType(),f);
	}
    }

    public void readSamLabelFile(String labelFile){
	System.out.println("reading label file " +labelFile);
	waveInfo.add("# Information extracted from label file <"+labelFile+">");

	LineNumberReader lable = null;
	try{
	    lable = new LineNumberReader(new FileReader(labelFile));
	} catch (Exception  e){
	    System.out.println("Exception occured"+e+" while opening label file "+labelFile);
	}
	String line=null;
	try{
	    while((line=lable.readLine())!=null){
		waveInfo.add(line);
		if(line.startsWith("LB0:")) {
		    // The transcription is the text after the last comma of the LB0: line.
		    transcription=line.substring(line.lastIndexOf(",")+1).trim();
		}
	    }
	    lable.close();
	} catch (Exception  e){
	    System.out.println("Exception occured"+e+" while reading label file "+labelFile);
	}
    }

    /**  
	 * read the samples and sampling parameters from the given file 
	 */
    void read(String fileName) throws IOException{
	this.fileName=fileName;
	read();
    }
    /**  
	 * read the samples and sampling parameters from the existing file 
	 */
    void read() throws IOException{
	int len =0;
	if(verbose>0)	System.out.println("reading "+fileName);
	
		
	File f=new File(fileName);
	if(!f.exists()){
	    System.out.println("Can't find file "+fileName);
	    waveInfo.add("# file not found");
	    return;
	}	
	len=(int)f.length();
	if(verbose>0)System.out.println("File: "+fileName+" len = "+len);
	if(len==0){
	    System.out.println("Empty file: "+fileName+" len = "+len);
	    waveInfo.add("# Empty file");
	    return;
	}
	AudioInputStream audioIn=null;
	byte[] b=null;
	int offset=0;
	//	try open audio file types
	if(verbose>0)System.out.println("Trying JAVA known audio types" );
	try{
	    audioIn = AudioSystem.getAudioInputStream(f);
	    audioFormat = audioIn.getFormat();
	    audioFileFormat=AudioSystem.getAudioFileFormat(f);
	    sampleRate = audioFormat.getSampleRate();
	    // Saving reuses this order, so a file is written back in the byte order it was read with.
	    byteOrderMotorola=audioFormat.isBigEndian();
	    if(verbose>0){
		System.out.println("audioFormat.getFrameSize() = "+audioFormat.getFrameSize());
		System.out.println("audioIn.getFrameLength()   = "+audioIn.getFrameLength());
	    }
	    // Byte count equals frame size times frame count, e.g. 2 bytes per frame for 16-bit mono.
	    len=(int)(audioFormat.getFrameSize()*audioIn.getFrameLength());
	    b=new byte[len];
	    int got=audioIn.readNBytes(b, 0, len);
	    audioIn.close();
	    System.out.println("File: "+fileName+" len = "+len+" got = "+got);

	    waveInfo.add("# "+audioFileFormat);
	    waveInfo.add("# Information extracted from Audio header");
	    waveInfo.add("# "+audioFormat);
	    waveInfo.add("sampleRate "+sampleRate);
	    waveInfo.add("length "+len+" samples");
	} catch (UnsupportedAudioFileException e){
	    if(verbose>0)System.out.println("Trying build-in audio types" );
	    b=new byte[len];
	    DataInputStream input=new DataInputStream(new FileInputStream(f));
	    input.readFully(b);
	    input.close();
	
	    // These extensions switch to NIST parsing even when no "NIST_" line is found.
	    if(fileName.endsWith(".nis") || fileName.endsWith(".wvb"))
		Nist = true;
	    
	    int idx=0;
	
	    String s="";
	    // Only up to 8 bytes of the first line are looked at, which is enough to test for the
	    // "NIST_" prefix.
	    while (idx < 8 && idx < b.length && b[idx] != (byte)'\n') {//collect the first header line
		s= s+(char)b[idx++];
	    }
	    if(verbose>0)System.out.println("label: "+s);
	    if (s.startsWith("NIST_")){
		if(verbose>0)System.out.println("Detect NIST mode");
		Nist = true;
	    }
	    //header mode:	if NIST then:
	    if (Nist){
		waveInfo.add("# Information extracted from NIST header");
		// Step past the newline that ended the first header line.
		idx++;
		s="";
		while (b[idx] != (byte)'\n') {//header length line
		    s= s+(char)b[idx++];
		}
		if(verbose>0)System.out.println("length: "+s);
		Integer   N=new Integer(s.trim());
		offset=N.intValue();//skip header
		// The header length line gives the byte count of the whole header, so samples start at
		// that offset and the data length shrinks by it.
		len-=offset;

		// Header lines are newline-terminated, and the header ends at the line "end_head".
		while(true){
		    idx++;//skip the newline
		    s="";
		    while (b[idx] != (byte)'\n') {
			s= s+(char)b[idx++];
		    }
		    waveInfo.add(s);//be nice, pick everything
		    if(s.startsWith("sample_rate")) {
			// The value is taken after the last space of the line.
			sampleRate = new Float(s.substring(s.lastIndexOf(" ")).trim()).floatValue();
		    }else if(s.startsWith("sample_byte_format")) {
			String byteFormat=s.substring(s.lastIndexOf(" ")).trim();
			if(verbose>0)System.out.println("byte_format: "+byteFormat);
			if(byteFormat.equals("01")) {
			    byteOrderMotorola=false;
			}else if(byteFormat.equals("10")) {
			    byteOrderMotorola=true;
			}
		    }else if(s.startsWith("orthography")|| s.startsWith("transliteration")){
			// The first two space-separated fields are dropped, so "orthography -s5 hello there"
			// leaves "hello there".
			transcription = s.substring(s.indexOf(" ")).trim();
			transcription = transcription.substring(transcription.indexOf(" ")).trim();
		    }
		    if(s.equals("end_head")) break;
		}
	    }else{
		waveInfo.add("# No header information, using default settings");
		waveInfo.add("sampleRate "+sampleRate);
		waveInfo.add("length "+len+" samples");
			
	    }
	}
	System.out.println("audioFormat = "+audioFormat);
	System.out.println("audioFileFormat = "+audioFileFormat);	
	// Two bytes per sample; an odd trailing byte is ignored.
	int npk=len/2;

	if(verbose>0)System.out.println("byteOrderMotorola: "+byteOrderMotorola);

	samples = new short[npk];
	int i=0;
	while (i<npk){    
	    int val;  
	    if(byteOrderMotorola){
		// Two bytes form one 16-bit value. The cast to short below restores the sign, so bytes
		// 0xFF 0xFE give 65534 and then -2.
		val = (b[offset]&0xFF)<<8|(b[offset+1]&0xFF);
	    }else{	
		val = (b[offset+1]&0xFF)<<8|(b[offset]&0xFF);	
	    }    
	    offset+=2;		
	    samples[i++] = (short)val;
	}
    } 
	
    /** 
	 * Returns a relative time for a sample index; the returned
	 * value is between 0.0 and 1.0 inclusively.
	 */    
    double sampleToRelative(int pos) {
	// With no samples, 0 divided by 0.0 yields NaN.
	return ((double) pos) / samples.length;
    }

    /** 
     * play the segment of labelled word w
	 */
    void playSeg(int w){
	play((int)(mE.start(w)*sampleRate/10E6f),(int)(mE.end(w)*sampleRate/10E6f));
    }

    /** 
     * non blocking play from relative position to relative position
	 * threaded.
     */
    void play(double s, double e){
	play((int)(s*samples.length),(int)(e*samples.length));
    }

    /** 
     * non blocking play from smpl to smpl
     */
    void play(int s, int e){
	final int start=s,end=e;
	System.out.println("playing from "+s+" to "+e);
	SwingWorker worker = new SwingWorker() {
		public Object construct() {
		    // Run on a separate thread.
		    playCore(start, end);
		    return null;
		}
	    };
	worker.start();
    }

    static SourceDataLine line=null;
    static AudioFormat format;
    static DataLine.Info info;
    void playCore(int s, int e){
	// The line and format are static and shared, so playback from all waves is serialized on the
	// class.
	synchronized(Wave.class){ // one line for all waves
	try{
	    // A line opened at a different rate cannot play this wave, so it is closed and reopened.
	    if(line==null || format.getSampleRate()!=sampleRate){		
		if(line!=null) line.close(); // opened at another rate
		// The format is 16-bit signed big-endian mono, which matches the high-byte-first packing
		// below.
		format = new AudioFormat(sampleRate, 16, 1, true, true);
		info = new DataLine.Info(SourceDataLine.class, format);
		System.out.println("Got DataLine.Info: "+info);
		line = (SourceDataLine) AudioSystem.getLine(info);  
		line.open(format);
	    }
		
	    line.start();	
	    int p=s;
	    byte[]b=new byte[line.available()];
	    while(p<e){
		int av= line.available(); 
		if (av> 0){
		    System.out.println("av = "+av);
			
		    if(av>b.length) b=new byte[av];
		    // av is in bytes at 2 per sample, so it is clamped to the samples left before e; with
		    // p=100, e=110 and av=4096 it becomes 20.
		    if(p+av/2>e) av=2*(e-p);
		    for(int i=0;i<av/2;i++){
			b[2*i]=(byte)(samples[p] >> 8);
			b[2*i+1]=(byte)(samples[p] & 255);
			p++;
			if(p>=samples.length) break;
		    }
		    line.write(b, 0, av);			
		}
	    }
	    line.drain();
	    line.stop();
	}catch(LineUnavailableException ex){
	    System.out.println("LineUnavailableException");
	}
	}
    }		


    /**
    * Take everything from 0 to st, and en to lenght to together. 
    */
    void cut(int st, int en){
	 if(verbose>0)System.out.println("cutting from "+st+" to "+en);
	 // The new length is st + (length - en); with length 100, st 10 and en 30 it is 80.
	 int l=samples.length+st-en;
	 short[] s= new short[l];
	System.arraycopy(samples,0,s,0,st);
	System.arraycopy(samples,en,s,st,samples.length-en);
       	// The old array is pushed rather than modified, so undo can restore it. Arrays handed out
       	// by getSignal keep the old data.
       	undoStack.push(samples);
	samples=s;
	samplesHaveChanged=true;
    }

    /**
    * mark & keep
    */
    void keep(int st, int en){
	 if(verbose>0)System.out.println("keeping from "+st+" to "+en);
	 // Keeps the range [st, en), with en exclusive.
	 short[] s= new short[en-st];
	System.arraycopy(samples,st,s,0,s.length);
       	undoStack.push(samples);
	samples=s;
	samplesHaveChanged=true;
    }

    /**
    * clone k times
    */
    void clone(int k){
	 if(verbose>0)System.out.println("cloning ");
	 // k copies back to back; k=0 leaves an empty wave.
	 short[] s= new short[samples.length*k];
	 for(int i=0;i<k;i++)
	     System.arraycopy(samples,0,s,i*samples.length,samples.length);
	 undoStack.push(samples);
	 samples=s;
	 samplesHaveChanged=true;
    }

     /**
     * undo the last modification to the samples
     */
    boolean undo(){
	if(undoStack.empty()) return(false);
	samples=(short [])(undoStack.pop());
	// The wave counts as unchanged only once every edit has been undone.
	if(undoStack.empty())
	    samplesHaveChanged=false;
	return (true);
    }


    /**
    * undo all modifications (can be used just in case one hates what he produced)
     */
    public void undoAll(){
	while(!undoStack.empty())
	    samples=(short [])(undoStack.pop());
	samplesHaveChanged=false;
    }	

}//End class Wave
