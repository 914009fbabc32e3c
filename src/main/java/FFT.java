/*************************************************************************/
/**
 * Fourier transformation plus some spectral processing methods.
 * This class provides fourier transform methods that
 * accept data stored in arrays of doubles.
 */
public final class FFT{

  /**
   * Shared state: fftOrder ties bitrev to the last fftDens call. melFreqs must run before
   * melBpCoeff, and both before melWarp.
   */
  private static int fftWinLength, fftOrder;
  private static int verbose = 0;
  private static int Fsample = 0;  // sample freq.
  private static double[] melFreq = null;    // center freq's of mel-filter
  private static double[][] bpCoeff = null;  // BP-filter responses

  /**
   * Added before logs so zero power gives a finite value.
   */
  private static final double EPS = 2.2204e-16;  // cmp. matlab
  

  
  public static void main(String args[]){

    verbose = 1;

    melFreqs( 8000);
    melBpCoeff( 128);
  }
    

  /**********************************************************************/
  /**
   * Bit reverser of arguments
   * @param i bit values to be reveresed
   */
  private static int bitrev(int i){
    // Reverses the low fftOrder bits; m-2*j is the lowest bit of m. e.g. fftOrder 3, i=1 (001)
    // gives 4 (100).
    int j=0, k=0, m=i, rev=0;

    for( k=1; k<=fftOrder; k++){
      j=m/2;
      rev=2*rev+m-2*j;
      m=j;
    } 
    return rev;
  }


  /**
   * Smallest power of two at least size; size 1 or less gives 1.
   */
  public static final int getFFTSize( int size){
    int fftSize = 1;
    while( fftSize < size)
      fftSize *= 2;
    return( fftSize);
  }

  
  /**  zero padding of arrays, fs power of 2   */
  public static final double[] zeroPad( double[] sig){
    // An empty array is padded to length 1.
    int size = 1;
    while( size < sig.length)
      size *= 2;

    if( verbose > 0)
      System.out.println( sig.length+" -> "+size);
    // The same array is returned, not a copy.
    if( size == sig.length)  // power of 2 already
      return( sig);
    else
      return( zeroPad( sig, size));      
  }

  
    /**  zero padding of arrays */
  public static final double[] zeroPad( double[] sig, int size){

    if( verbose > 0)
      System.out.println( sig.length+" -> "+size);
    // size below sig.length throws ArrayIndexOutOfBoundsException in the copy loop.
    double[] padSig = new double[size];
    
    for( int i=0; i<sig.length; i++)
      padSig[i] = sig[i];
    
    for( int i=sig.length; i<size; i++)
      padSig[i] = 0.0f;

    return( padSig);
  }


  /*****************************************************************************/
  /**
   * Fast Fourier Transformation based on J.W.Cooly, J.W Tukey.
   * FFT over one window signal sample, return power density
   * @param signal One window sample 
   */
  public static final double[] fftDens( double[] signal)
  {
    fftWinLength = signal.length;
    // signal.length must be a power of two; e.g. 256 gives order 8.
    fftOrder = (int)(Math.log( fftWinLength) / Math.log(2.0));
    double m,e,c,s;
    int k,h=fftWinLength/2, j, ip;
    int k1 = fftOrder-1;

    double[] xRe = new double[fftWinLength];
    double[] xIm = new double[fftWinLength];
    // N/2+1 bins, from 0 to half the sample rate; the squared magnitudes are not normalised.
    double[] xDens = new double[ h+1];

    for( int i=0; i<fftWinLength; i++){
      xRe[i] = signal[i];
      xIm[i] = 0.0;
    }

    // Each stage runs butterflies of half-width h, halving h; the twiddle index is the
    // bit-reversed block index j>>k1.
    for( m=1.0; m<=fftOrder; m++){
      for( j=0; j< fftWinLength; j += h){
	for( k=1; k<=h; k++){
	  ip = bitrev( j  >> k1);
	  e = 2.0 * Math.PI * ip / fftWinLength;
	  c =   Math.cos(e);
	  s =   Math.sin(e);
	  
	  double a = xRe[j+h]*c + xIm[j+h]*s;
	  double aIm = xIm[j+h]*c - xRe[j+h]*s;
				
	  xRe[j+h] = xRe[j]-a;
	  xIm[j+h] = xIm[j]-aIm;
			
	  xRe[j]   = xRe[j]+a;
	  xIm[j]   = xIm[j]+aIm;

	  // With j += h in the outer loop, this skips each block's second half already used as j+h.
	  j++;
	}
      }
      h=h/2;
      k1=k1-1;
    }

    // ----- bitreverse
    for( j=0; j<fftWinLength; j++){
      int jj = bitrev(j);
      // Swapping only when jj > j exchanges each pair once.
      if( jj > j){
	double temp = xRe[j];
	double tempIm = xIm[j];
	xRe[j]  = xRe[jj];
	xIm[j]  = xIm[jj];
	xRe[jj] = temp;
	xIm[jj] = tempIm;
      }
    }

    xDens[0] = xRe[0]*xRe[0] + xIm[0]*xIm[0];

    for( int i=1; i<=fftWinLength/2; i++)
      xDens[i] = xRe[i]*xRe[i] + xIm[i]*xIm[i];
    return xDens;
  }




  /*****************************************************************************/
  /**
   * natural log
   */
  static double[] logSpect( double[] spect)
  {
    double[] spectF = new double[spect.length]; 

    for( int i=0; i<spect.length; i++)
      spectF[i] = Math.log(spect[i]+EPS);
    return( spectF);
  } 


  /*****************************************************************************/
  /**
   * dB * log
   */
  static double[] dBlogSpect( double[] spect)
  {
    double[] dBspect = new double[spect.length]; 
    // 10*log10 via natural log; zero power gives about -156.5 dB.
    double fac = 10.0 / Math.log(10.0);
    
    for( int i=0; i<spect.length; i++)
      dBspect[i] = fac * Math.log(spect[i]+EPS);
    return( dBspect);
  } 



  /* -------------------------------------------------------------------------*/
  /* mel-scaled freq. axis */

  /** get the center freqs. of the spectral filters:
   * linear up to 900 Hz, logarithmic from 1000 Hz on
   */
  public static final double[] melFreqs( int Fs_)
  {
    Fsample = Fs_;
    int Nmel;
    double Fmax, maxmel, temp_mel;
    double[] mel_k;
    
    // Five centers per octave above 1 kHz, each 2^(1/5) times the previous.
    temp_mel = Math.log( 2.0) / 5;
    Fmax = Fsample / 2;
    // e.g. Fs_ 8000: Fmax 4000 is 2 octaves above 1000, so Nmel = 10+9 = 19 and 21 centers end
    // exactly at 4000.
    maxmel = Math.floor( (Math.log(Fmax)-Math.log( 1000.0))/temp_mel + 9 );
    Nmel = (int)maxmel;
    mel_k = new double[Nmel+2];
    // Needs Nmel >= 8 (Fs_ of 2000 or more), otherwise these fixed ten entries overrun mel_k.
    for( int k=0; k<=9; k++)
      mel_k[k] = k*100;
    
    int k=10; 
    while( k< Nmel+2){
      mel_k[k] = Math.exp ( Math.log( 1000.0) + (k-10)*temp_mel );
      k++;
    }
    melFreq = mel_k;
    
    if( verbose > 0){
      System.out.println("Nmel = "+Nmel);
      for( int j=0; j<Nmel+2; j++)
	System.out.println(mel_k[j]);
    }
    return( mel_k);
  }
  

  /** the center freqs. computed last by melFreqs() */
  public static final double[] getMelFreq()
  {
    return( melFreq);
  }

  /**
   * Coeffs for triangular BP filterbank
   */
  public static final void melBpCoeff( int fftLengthH)
  {
    // get FFT bins for mel-freqs
    double[] mBins;       // freqs of each bin
    // fftLengthH is the FFT length: bin = f*N/Fs, e.g. 4000 Hz at N 128 and Fs 8000 is bin 64, the
    // last one.
    mBins = new double[ melFreq.length];
    for( int i=0; i<melFreq.length; i++){
      mBins[i] = (melFreq[i]*fftLengthH)/Fsample;
      if( verbose>0)
	System.out.println( mBins[i]+ "   ");
    }

    //**** evaluate filter
    bpCoeff = new double[ melFreq.length][];
    
    // Filter i rises from center i to a peak of 1 at i+1, then falls to 0 at i+2. The last two
    // rows stay null.
    for(int i=0; i<melFreq.length-2; i++){
      /* leading edge, linearly increasing: */
      bpCoeff[i] = new double[fftLengthH/2+1];

      for( int k=(int)Math.ceil(mBins[i]); k<=(int)Math.floor(mBins[i+1]); k++){
	bpCoeff[i][k] =  (k-mBins[i])/(mBins[i+1]-mBins[i]);
      }
  
      /* trailing edge, linearly decreasing: */
      for( int k=(int)Math.floor(mBins[i+1])+1; k<=(int)Math.floor(mBins[i+2]); k++){
	bpCoeff[i][k] =  (k-mBins[i+2])/(mBins[i+1]-mBins[i+2]);
      }
    }
  }



  /** Mel-Warping Step: BP-filter FFT 
   * @return mel-scale BP-filter dens.  
   */
  public static final double[] melWarp( double[] xSpect)
  {
    //****** mel-warping ************
    double[] melSpect = new double[melFreq.length-2];  // new
    double sum;
    // xSpect may hold at most fftLengthH/2+1 bins, the length of each bpCoeff row.
    for( int i=0; i<melFreq.length-2; i++){
      sum=0.0;
      for( int k=0; k<xSpect.length; k++){
	sum += xSpect[k] * bpCoeff[i][k];
      }
      melSpect[i] = sum;
    }
    return( melSpect);
  }
  

  /**   DCT   */
  public static final double[] DCT( double[] mFeat, int nCep)
  {
    double[] ceps = new double[ nCep];
    double sum;
    
      // Cosine terms start at index i+1, so ceps[0] is the first cosine term, not the mean. The
      // sums are not normalised.
      for( int i=0; i<nCep; i++){
	sum =0;
	for( int k=0; k<mFeat.length; k++)
	  sum += mFeat[k] * Math.cos( (i+1) * (k+0.5) * Math.PI / mFeat.length);
	ceps[i] = sum;              
      }
    return( ceps);
  }

}
