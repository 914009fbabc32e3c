/*
 * Holds one speech recording as 16-bit samples, turns it into a matrix of per-frame features, and
 * reads and writes both. Samples enter through readWave (Java Sound, or raw big-endian shorts as a
 * fallback) or InsertWave, and leave through writeWave, writeWaveAscii or playback on a
 * SourceDataLine. GetCep/GetFeat or GetMfcc cut the wave into overlapping windows of winSize
 * samples, one every framePeriod samples, and set nframe and nfeat. Those two counts must be set
 * before SubtractFeatMean, GetDeltaFeatures, Interpol or the feature writers run. verbose,
 * interpolMode and defaultSampleRate are static, so they are shared by every instance.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class Utterance{
  /**
   * Values for interpolMode: Interpol uses LinInterpol only for LINEAR and uses removeMostSimilar
   * for any other value.
   */
  static final int NEAREST=0;
  static final int LINEAR=1;
  /**
   * This is read by the sampleRate field initializer, so setDefaultSampleRate affects only
   * instances created after the call.
   */
  static double defaultSampleRate=8000.0;
  static double filt_coeff[];
  static boolean init_filt=true;
  /**
   * SetVerbose writes this static through an instance, so it changes the output of every instance.
   */
  static int verbose=0;
  static int interpolMode=NEAREST;
  String name;
  String transcript;
  /**
   * Rows are frames and columns are features, nframe by nfeat; the writers and transforms use only
   * that many entries.
   */
  double features[][];
  double cep[][];
  /**
   * Delta features with the same shape as features; they are valid only once Dfeat_init is true.
   */
  double Dfeatures[][];
  double featMean[]=null;
  int ncep=0;
  int nfeat=0;
  int nframe=0;
  /**
   * Both are counts of samples. At the default 8000 Hz, 282 samples span 35.25 ms and 110 samples
   * step 13.75 ms.
   */
  int winSize=282;
  int framePeriod=110;
  double sampleRate=defaultSampleRate;
  boolean Dfeat_init=false;

  short wave[];

  Filter filter=null;

  /**
   * readWave sets this. playCore and the .wav branch of writeWave create a signed 16-bit mono
   * big-endian format from sampleRate when it is null, and keep it.
   */
  AudioFormat audioFormat=null;
  AudioFileFormat audioFileFormat=null;

  Utterance(){
    name="ANONYMOUS"; 
  }

  Utterance(String name){
    this.name=name; 
  }

  public String toString(){
    return(name);
  }

  public void SetVerbose(int verbose){
    this.verbose=verbose;
  }

  public void SetVerbose(){
    this.verbose=1;
  }

  public void SetFeat(double feat[][]){
    features=feat;
  }

  public void SetName(String newName){
    name=newName;
  }

  public static void setDefaultSampleRate(double defaultSampleRate){
    Utterance.defaultSampleRate = defaultSampleRate;
  }

  /**
   * The copy gets new feature, delta and wave arrays, so later edits to either object don't reach
   * the other. audioFormat is the same reference in both. cep, featMean, filter and
   * audioFileFormat are not copied.
   */
  public Utterance duplicate()
  {
    Utterance ret = new Utterance(name);
    ret.transcript = transcript;
    ret.ncep = ncep;
    ret.nfeat = nfeat;
    ret.nframe = nframe;
    ret.winSize = winSize;
    ret.framePeriod = framePeriod;
    ret.sampleRate = sampleRate;
    ret.audioFormat = audioFormat;
    ret.Dfeat_init = Dfeat_init;
    ret.features = new double[nframe][nfeat];
    if (Dfeat_init)
      ret.Dfeatures = new double[nframe][nfeat];
    for (int iframe = 0; iframe < nframe; iframe++)
      for (int ifeat = 0; ifeat < nfeat; ifeat++){
    	ret.features[iframe][ifeat] = features[iframe][ifeat];
    	if (Dfeat_init)
          ret.Dfeatures[iframe][ifeat] = Dfeatures[iframe][ifeat];
      }
    if (wave != null) {
      ret.wave = new short[wave.length];
      Vis.vcopy(wave, ret.wave);
    }
    return(ret);
  }
  
  /**
   * Copies frames start through end-1 into rows 0 through end-start-1. For example, start 10 and
   * end 15 give 5 frames, and row 0 is frame 10. The wave is not copied, and sampleRate keeps the
   * default.
   */
  public Utterance clonePartFeatures(int start, int end)
  {
    Utterance ret = new Utterance(name);
    ret.transcript = transcript;
    ret.ncep = ncep;
    ret.nfeat = nfeat;
    ret.nframe = end - start;
	  ret.winSize = winSize;
	  ret.framePeriod = framePeriod;
	  ret.Dfeat_init = Dfeat_init;
	  ret.features = new double[ret.nframe][nfeat];
	  if (Dfeat_init)
	    ret.Dfeatures = new double[ret.nframe][nfeat];
	  for (int iFrame = start; iFrame < end; iFrame++)
	    for (int iFeat = 0; iFeat < nfeat; iFeat++) {
		  ret.features[iFrame - start][iFeat] = features[iFrame][iFeat];
		  if (Dfeat_init)
		    ret.Dfeatures[iFrame - start][iFeat] = Dfeatures[iFrame][iFeat];
		}
	  
	  return(ret);
  }

  /**
   * Uses the name up to the first '#' as the transcript: "ja#2" gives "ja", and a name without '#'
   * is used whole.
   */
  public void GetTranscript(){
    int pos = name.indexOf('#');
    if(pos>=0) 
      transcript=name.substring(0,pos);
    else
      transcript=name;
  }

  public void Print(){
    System.out.println("Utterance <"+name+">");
    System.out.println("sampleRate:   "+sampleRate);
    if(nframe!=0) 
      System.out.println(nframe+" frames");
    if(nfeat!=0) 
      System.out.println(nfeat+" features");
  }

  /**
   * The cast keeps the low 16 bits, so a value outside the short range wraps; 40000 becomes
   * -25536.
   */
  public void InsertWave(int [] buf){
    wave=new short[buf.length];
    for(int i=0;i<buf.length;i++){
      wave[i]=(short)buf[i];
    }
  }

  public void InsertWave(short [] buf){
    wave=new short[buf.length];
    for(int i=0;i<buf.length;i++){
      wave[i]=buf[i];
    }
  }

  public short [] retrieveWave(){
    // An empty wave gives null rather than an empty array. Otherwise the caller gets its own copy.
    if (wave.length <= 0) {System.out.println("No wave available"); return(null);}
    short[] ret = new short[wave.length];
    for(int i=0;i<wave.length;i++){
      ret[i]=wave[i];
    }
    return(ret);
  }

  public void ReadWave(String filen) throws IOException {
    readWave(filen);
  }

  /**
   * Decodes each pair of bytes as one signed 16-bit sample, with the byte order taken from the
   * file's format. For example, bytes 0x12 0x34 give 0x1234 for big-endian and 0x3412 for
   * little-endian. Java zero-fills the buffer, so if fewer than len bytes arrive the tail stays
   * zero.
   */
  public void readWave(String filen) throws IOException {
    AudioInputStream in=null;
    int len=0;
    int got=0;
    byte[] buff;
    int pos=0;
    File file = new File(filen);
    try {
      in = AudioSystem.getAudioInputStream(file);
      audioFormat = in.getFormat();
      audioFileFormat = AudioSystem.getAudioFileFormat(file);
      sampleRate = audioFormat.getSampleRate();
      len = (int)(audioFormat.getFrameSize() * in.getFrameLength());
      buff = new byte[len];
      got = in.readNBytes(buff, 0, len);
      in.close();
      System.out.println("File: "+filen+" len = "
         +len+" got = "+got);
      int value;
      len /= 2;
      wave = new short[len];
      pos = 0;
      for(int i=0;i<len;i++) {
        if (audioFormat.isBigEndian()) {
          value = 0xff & buff[pos++];
          value <<= 8;
          value |= 0xff & buff[pos++];
        } else {
          value = 0xff & buff[pos+1];
          value <<= 8;
          value |= 0xff & buff[pos];
          pos += 2;
	    }
        wave[i]=(short)value;
      } 
    } catch (UnsupportedAudioFileException e) {
      if(verbose > 0) System.out.println("Trying build-in audio types");
      
      // The fallback reads the whole file as big-endian shorts without a header. An odd last byte
      // is dropped, and sampleRate and audioFormat keep their earlier values.
      len = (int)(file.length()/2);
      if(verbose > 0)
    	  System.out.println("File: "+filen+" length = "+len);
      DataInputStream dataIn = new DataInputStream(new FileInputStream(file));
      wave = new short[len];
      for(int i=0;i<len;i++){
        wave[i]=dataIn.readShort();
      }
      dataIn.close();
    }

  }

  public void WriteWave(String filen) throws IOException {
    writeWave(filen);
  }


  /**
   * A name ending in ".wav" selects a WAVE file written by Java Sound. Any other name gets bare
   * big-endian shorts, the same layout that readWave's fallback reads.
   */
  public void writeWave(String filen) throws IOException {
    if (filen.endsWith(".wav")) {
      System.out.println("Saving as WAVE");
      if(audioFormat == null)
        audioFormat=new AudioFormat((float)sampleRate, 16, 1, true, true);
      byte[] buff = SEUtils.packShort(wave, audioFormat.isBigEndian()); 
      File outFile = new File(filen);
      ByteArrayInputStream arrayInStream=new ByteArrayInputStream(buff);
      // The stream length is counted in frames, so wave.length matches the byte buffer only
      // because one sample fills one frame of the 16-bit mono format.
      AudioInputStream stream=new
            AudioInputStream(arrayInStream, audioFormat,wave.length);

      AudioSystem.write(stream,AudioFileFormat.Type.WAVE, outFile);
    } else {
      System.out.println("Saving as raw binary");
      DataOutputStream aDataOutputStream=
      new DataOutputStream(new FileOutputStream(new File(filen)));

      for(int i=0;i<wave.length;i++){
        aDataOutputStream.writeShort(wave[i]);
      }
      aDataOutputStream.close();
    }
  }

  public void writeWaveAscii(String filen) throws IOException {
    File outF = new File(filen);
    FileOutputStream outStr = new FileOutputStream(outF);
    PrintWriter out = new PrintWriter(outStr);
    for(int i=0;i<wave.length;i++) 
      out.println(""+wave[i]);
    out.close();
  }
  
  void play(){
    play(0, wave.length);
  }
  
  /**
   * Hands playCore to a SwingWorker through construct and starts it; the range is inclusive of
   * start and exclusive of end.
   */
  void play(final int start, final int end) {
    System.out.println("playing from "+start+" to "+end);
    (new SwingWorker(){
      public Object construct(){
        playCore(start, end);
        return null;
      }
    }).start();
  }

  void playCore(final int start, final int end) {


    if(audioFormat == null) audioFormat=
       new AudioFormat((float)sampleRate, 16, 1, true, true);
    DataLine.Info info=
       new DataLine.Info(SourceDataLine.class, audioFormat);

    System.out.println("Got DataLine.Info: "+info);
    SourceDataLine sourceDataLine;
    try{
      sourceDataLine =(SourceDataLine)AudioSystem.getLine(info);
      sourceDataLine.open(audioFormat);

      sourceDataLine.start();

      // hi is the index of the high byte within each two-byte sample, so samples are packed in the
      // same byte order the line was opened with.
      int hi = audioFormat.isBigEndian() ? 0 : 1;  // the byte order the line is opened with
      int wavepos=start;
      while(wavepos < end){
        // Only as many bytes as the line reports free are written in each pass; while none are
        // free the loop polls again.
        int avail=sourceDataLine.available();
        if(avail>0){
          byte [] buffer=new byte[avail];
          for(int i=0;i<buffer.length;i++) buffer[i]=0;
          // Near the end, avail is shortened to the samples that remain, but the whole buffer is
          // still written, so the unfilled rest plays as zeros. For example, avail 4000 bytes at
          // wavepos 9000 with end 10000 packs 1000 samples and 2000 zero bytes.
          if((wavepos+avail/2) > end) avail = (end - wavepos)*2;
          for(int i=0;i<avail/2;i++){
            buffer[2*i+hi] = (byte)((wave[wavepos]&0xff00)>>8);
            buffer[2*i+1-hi] = (byte)(wave[wavepos]&0xff);
            wavepos++;
            if(wavepos >= wave.length) break;
          }
          sourceDataLine.write(buffer, 0, buffer.length);
        }
      }

      // drain waits for the queued audio to finish playing, so stop and close don't cut off the
      // last buffer.
      sourceDataLine.drain();

      sourceDataLine.stop();

      sourceDataLine.close();

    }catch(LineUnavailableException e){
      System.out.println("LineUnavailableException in playCore");
    }
  }    

  /**
   * Reads the header layout that WriteFeatHtk writes, big-endian: frame count, an int skipped,
   * bytes per frame, and a short skipped. Then it reads nframe rows of floats.
   */
  public void ReadFeat(String filen) throws IOException {
    File file=new File(filen);
    FileInputStream fileIn=new FileInputStream(file);
    DataInputStream dataIn=new DataInputStream(fileIn);

    nframe = dataIn.readInt();
    dataIn.readInt(); /* some info from htk that I don't care */
    int sampBytes=dataIn.readUnsignedShort();
    dataIn.readUnsignedShort(); /* some info from htk that I don't care */
    // For example, 48 bytes per frame gives 12 features.
    nfeat = sampBytes/4; /* assuming only floats - 
                            no compression */
    if(verbose > 0) System.out.println(filen+":");
    if(verbose > 0) System.out.println(nframe+" frames");
    if(verbose > 0) System.out.println(nfeat+" features");

    features = new double[nframe][nfeat];

    for(int i=0;i<nframe;i++){
      for(int j=0;j<nfeat;j++){
        float feature=dataIn.readFloat();
        features[i][j] = feature;
      }
    }
    dataIn.close();
    fileIn.close();
  }

  /**
   * Writes a 12-byte header, then the features row by row as 32-bit floats, losing double
   * precision. The period field is fixed at 100000 and does not follow framePeriod.
   */
  public void WriteFeatHtk(String filen) throws IOException {
    File file=new File(filen);
    FileOutputStream fileOut=new FileOutputStream(file);
    DataOutputStream dataOut=new DataOutputStream(fileOut);

    dataOut.writeInt(nframe);        /* number of frames */
    dataOut.writeInt(100000);        /* 10 msek, Better to fetch from the 
                                        Utterance */
    dataOut.writeShort(nfeat*4);   /* sample bytes */
       /* code = 3 (USER), 2 (deltas appended) */
    dataOut.writeShort(3);
    for(int i=0;i<nframe;i++){
      for(int j=0;j<nfeat;j++){
        dataOut.writeFloat((float) features[i][j]);
      }
    }
    dataOut.close();
    fileOut.close();
  }

  /**
   * Each row holds nfeat features followed by nfeat deltas, so 12 features make 96 bytes per
   * frame. GetDeltaFeatures must run first to fill Dfeatures.
   */
  public void WriteFeatDFeatHtk(String filen) throws IOException {
    File file=new File(filen);
    FileOutputStream fileOut=new FileOutputStream(file);
    DataOutputStream dataOut=new DataOutputStream(fileOut);
    dataOut.writeInt(nframe);        /* number of frames */
    dataOut.writeInt(100000);        /* 10 msek, Better to fetch from the 
                                        Utterance */
    dataOut.writeShort(2*nfeat*4);   /* sample bytes */
       /* code = 3 (USER) */
    dataOut.writeShort(3);
    for(int i=0;i<nframe;i++){
      for(int j=0;j<nfeat;j++){
        dataOut.writeFloat((float) features[i][j]);
      }
      for(int j=0;j<nfeat;j++){
        dataOut.writeFloat((float) Dfeatures[i][j]);
      }
    }
    dataOut.close();
    fileOut.close();
  }

  /* this one returns status of the write operation */
  public boolean WriteFeatHtkNe(String filen) {
    // Writes the same bytes as WriteFeatHtk, but any exception is caught and reported as false
    // instead of being thrown.
    File file=new File(filen);
    try{
      FileOutputStream fileOut=new FileOutputStream(file);
      DataOutputStream dataOut=new DataOutputStream(fileOut);

      dataOut.writeInt(nframe);        /* number of frames */
      dataOut.writeInt(100000);        /* 10 msek, Better to fetch from the 
                                          Utterance */
      dataOut.writeShort(nfeat*4);   /* sample bytes */
      /* code = 3 (USER), 2 (deltas appended) */
      dataOut.writeShort(3);
      for(int i=0;i<nframe;i++){
        for(int j=0;j<nfeat;j++){
          dataOut.writeFloat((float) features[i][j]);
        }
      }
      dataOut.close();
      fileOut.close();
      return true;
    }
    catch(Exception e){
      return false;
    }
  }

  /**
   * The text layout is nfeat, then nframe, then every value on its own line, frame by frame.
   */
  public void writeAscii(String filen) throws IOException {
    File file=new File(filen);
    FileOutputStream fileOut=new FileOutputStream(file);
    PrintWriter out=new PrintWriter(fileOut);
    out.println(nfeat);
    out.println(nframe);
    for(int i=0;i<nframe;i++){
      for(int j=0;j<nfeat;j++){
        out.println(features[i][j]);
      }
    }
    out.close();
  }

  public void GetCep(){
    double buff[]=new double[winSize];
    int nceps=14;
    int lpcOrder=14;

    nframe = 0;
    // The loop bound is strictly less than, unlike GetMfcc. For example, with 502 samples, window
    // 282 and period 110, this gives 2 frames where GetMfcc gives 3. A wave shorter than the
    // window gives 0 frames.
    for(int i=0;i<wave.length-winSize;i+=framePeriod){
      nframe++;
    }

    // Only cep is filled here, and features gets rows that stay null; GetFeat copies cep into
    // features and sets nfeat.
    features = new double[nframe][];
    cep = new double[nframe][];

    int framepos = 0;
    for(int i=0;i<wave.length-winSize;i+=framePeriod){
      for(int j=0;j<winSize;j++){
        buff[j]=
          wave[i+j];
      }
      // Each window goes through pre-emphasis with 0.95, a Hamming window, autocorrelation and
      // Durbin at order 14, conversion to 14 cepstra, and weighting with 20.
      Feature.preemphase(buff,0.95f);
      Feature.HammingWindow(buff);
      double lpc[]=Feature.Durbin(Feature.CalcAcf(buff,lpcOrder), lpcOrder);
      cep[framepos] = Feature.Cepstral(lpc,nceps);
      Feature.WeightCep(cep[framepos],20);
      framepos++;
      ncep = nceps;
    }
  }

  public void GetMfcc(){
    double buff[]=new double[winSize];
    int nceps=12;

    // The FFT setup calls run once, before any frame is transformed, with the size taken from the
    // window length.
    FFT.melFreqs((int) sampleRate);
    int fftSize = FFT.getFFTSize(buff.length);

    FFT.melBpCoeff(fftSize);
    ncep = nceps;
    nfeat = ncep;

    nframe = 0;
    // With <=, a window that ends exactly at the last sample is still counted. The count and fill
    // loops share this bound, so every row is filled.
    for(int i=0;i<=wave.length-winSize;i+=framePeriod){
      nframe++;
    }

    features = new double[nframe][ncep];

    int framepos = 0;
    for(int i=0;i<=wave.length-winSize;i+=framePeriod){
      for(int j=0;j<winSize;j++){
        buff[j]= wave[i+j];
      }
      Feature.HammingWindowPeriodic(buff);
      double dens[] = FFT.fftDens(FFT.zeroPad(buff));
      double dens2[] = FFT.melWarp(dens);
      double density[] = FFT.logSpect(dens2);
      features[framepos] = FFT.DCT(density,ncep);
      framepos++;
    }
  }

  public void GetFeat(){
    GetCep();
    features = new double [nframe][ncep];
    nfeat = ncep;
    for(int i=0;i<nframe;i++)
      for(int j=0;j<nfeat;j++)
        features[i][j] = cep[i][j];
  }

  /**
   * Each column's mean over all frames is subtracted and kept in featMean, which leaves every
   * column with mean zero. For example, the values 1, 2, 6 have mean 3 and become -2, -1, 3.
   */
  public void SubtractFeatMean(){
    if(verbose>0) System.out.println("SubtractFeatMean");
    featMean = new double[nfeat];
    for(int n=0;n<nfeat;n++){
      featMean[n]=0.;
      for(int j=0;j<nframe;j++){
        featMean[n] += features[j][n];
      }
      featMean[n]/=nframe;
      for(int j=0;j<nframe;j++){
        features[j][n]-=featMean[n];
      }
    }
  }

  /**
   * Regression weights run from -width to width, and denom is twice the sum of squares. With width
   * 2, da is [-2,-1,0,1,2] and denom is 10, so a ramp f(t)=t gives (-2(t-2)-(t-1)+(t+1)+2(t+2))/10
   * = 1.
   */
  public void GetDeltaFeatures(int width){
    double da[] = new double[2*width+1];
    da[width] = 0.;
    int gx;
    double denom = 0.;
    for(int i=1;i<=width;i++){
      da[width-i]=-i;
      da[width+i]=i;
      denom += i*i+i*i;
    }
    Dfeatures = new double [nframe][];

    for(int i=0;i<nframe;i++){
      Dfeatures[i]=new double[nfeat];
      for(int j=0;j<nfeat;j++){
        double value=0;
        for(int k=0;k<2*width+1;k++){
          // Indices past either end are clamped, so edge frames reuse the first or last frame.
          gx=i-width+k;         // windows edge 
          if(gx<0) gx=0;        // behaviour
          if(gx>=nframe) gx=nframe-1;
          value += features[gx][j]*da[k];
        }
        Dfeatures[i][j] = value/denom;
      }
    }
    Dfeat_init = true;
  }

  public void Interpol(int n){
    if(n == 0) {
      return;
    }
    if(interpolMode==LINEAR) 
      LinInterpol(n);
    else
      removeMostSimilar(n);
  }

  /**
   * Maps new frame i to old position i*stepw and blends the two old neighbours. For example, 4 old
   * frames to 3 gives stepw 1.5, so new frame 1 averages old frames 1 and 2. The end rows are the
   * old row objects themselves, not copies.
   */
  public void LinInterpol(int n){
    if(n==0) return;
    double[][] old=features;
    features=new double[n][nfeat];
    double stepw=((double)(nframe-1))/((double)(n-1));
    double scale;
    int oldpos;
    features[0]=old[0];
    features[n-1]=old[nframe-1];
    for(int i=1;i<n-1;i++){
      oldpos=(int)Math.round(Math.floor(i*stepw));
      scale=i*stepw-oldpos;
      for(int j=0;j<nfeat;j++)
        features[i][j]=old[oldpos][j]*(1-scale) + 
                      old[oldpos+1][j]*scale;
    }
    nframe=n;
  }

  /**
   * Shrinks the sequence to n frames by repeatedly dropping the frame with the smallest Dtw.dist
   * to its next kept frame. pos maps each kept slot to its original frame, and d[x] holds the
   * distance from slot x to slot x+1. Fewer than n frames leaves the sequence unchanged.
   */
  public void removeMostSimilar(int n){
    if(nframe < n) return;

    double[][] oldFeat=features;
    double[] d = new double[nframe];
    int[] pos = new int[nframe];
    d[nframe-1] = Float.MAX_VALUE;
    for(int x = 0; x < nframe; x++)
      pos[x] = x;
    for(int x=0;x < nframe-1; x ++){
      d[x] = Dtw.dist(oldFeat[x],oldFeat[x+1]);
      if(verbose > 1) System.out.println("I: "+pos[x]+" D: "+d[x]);
    }
    int minpos = 0;
    int newnfeat = nframe;
    while(newnfeat > n) {
      minpos = Vis.vimin(d);
      // Shifting pos and d left removes slot minpos. d[minpos] is now the distance from the next
      // frame onward, which is still correct, so only the left neighbour's distance needs
      // recomputing.
      for(int x = minpos; x < newnfeat-1; x ++){
        pos[x] = pos[x+1];
        d[x] = d[x+1];
      }
      //minpos is always not equal to last point
      if(minpos > 0) d[minpos-1] = Dtw.dist(oldFeat[pos[minpos-1]],oldFeat[pos[minpos]]);
      // The last active slot has no successor, so it is set to Float.MAX_VALUE, as are all the
      // slots that have been removed, so a minimum search over d never selects them. For example,
      // d=[5,1,3,MAX] with n=3 drops frame 1 and recomputes d[0] as the distance from frame 0 to
      // frame 2.
      d[newnfeat-1] = Float.MAX_VALUE;
      newnfeat--;
    }
    nframe = newnfeat;
    features = new double[newnfeat][];
    for(int x = 0; x < newnfeat; x++)
      features[x] = oldFeat[pos[x]];
  }

  void hp_filter() {
    System.out.println("Applying HP-filter");
    // The Filter is built from "filt_hp300.dat" on the first call and reused after that; the wave
    // is passed to its fir method.
    if(filter == null) filter = new Filter("filt_hp300.dat", true);
    filter.fir(wave);
  }

  /**
   * Demo run: reads demo/ja.wav, switches to a 160/80 window, dumps the intermediate buffers for
   * frame 21, and writes the features in HTK and text form.
   */
  public static void main(String [] args) throws Exception {
    System.out.println("Utterance class, Version 1.5");
    Utterance.verbose=1;
    Utterance utt = new Utterance();
    utt.readWave("demo/ja.wav");
    utt.writeWaveAscii("demo/ja.asc");

    utt.Print();

    utt.winSize = 160;
    utt.framePeriod = 80;
    utt.GetMfcc(21);
    utt.WriteFeatHtk("demo/ja.cep");
    utt.writeAscii("demo/ja.cep_a");
    
    Vis.vprint("demo/hwindow.asc", Feature.getHammWin());
    FFT.melFreqs(16000);
    Vis.vprint("demo/melfreq.asc", FFT.getMelFreq());
  }

  /* like GetMfcc(), but dumps the intermediate buffers of the given frame */
  public void GetMfcc(int nframe){
    // The parameter hides the nframe field, so the frame count is written through this.nframe.
    // where is the sample offset of the frame to dump; for frame 21 with period 80 that is 1680.
    // Frame starts are multiples of framePeriod, so the dump happens only when that frame lies
    // inside the wave.
    double buff[]=new double[winSize];
    int where = nframe * framePeriod;
    int nceps=12;

    FFT.melFreqs((int) sampleRate);
    int fftSize = FFT.getFFTSize(buff.length);
    FFT.melBpCoeff(fftSize);
    ncep = nceps;
    nfeat = ncep;

    this.nframe = 0;
    for(int i=0;i<=wave.length-winSize;i+=framePeriod){
      this.nframe++;
    }

    features = new double[this.nframe][ncep];

    int framepos = 0;
    for(int i=0;i<=wave.length-winSize;i+=framePeriod){
      for(int j=0;j<winSize;j++){
        buff[j]= wave[i+j];
      }
      if (where == i)
    	Vis.vprint("demo/buff_"+nframe+".dat", buff);
      Feature.HammingWindowPeriodic(buff);
      if (where == i)
      	Vis.vprint("demo/hamm_"+nframe+".asc", buff);
      double dens[] = FFT.fftDens(FFT.zeroPad(buff));
      if (where == i)
      	Vis.vprint("demo/spect_"+nframe+".dat", dens);
      double dens2[] = FFT.melWarp(dens);
      if (where == i)
      	Vis.vprint("demo/warp_"+nframe+".dat", dens2);
      double density[] = FFT.logSpect(dens2);
      features[framepos] = FFT.DCT(density,ncep);
      framepos++;
    }
  }

}
