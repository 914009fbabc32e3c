/**
 * Computes speech features from sample frames with static methods: pre-emphasis, Hamming
 * windowing, autocorrelation, the Levinson-Durbin recursion to predictor coefficients, conversion
 * to cepstral coefficients, and cepstral liftering. The data path is shaped end to end. CalcAcf
 * returns order+1 lags for Durbin. Durbin returns alpha with alpha[0] = 1, and Cepstral reads that
 * array at indexes 1..order. WeightCep then scales the cepstral array. The window and lifter
 * methods cache their weight tables in static fields, so every caller shares one table, and the
 * table is rebuilt only when the length or the variant changes.
 */
public class Feature{
  static double []hammWin = null;
  static boolean hammPeriodic = false; // hammWin is the periodic window
  static double []cepLifter = null;
  static String []windowNames = { "Hamming", "Rectangle" };
  /**
   * Lift value that cepLifter was built with; WeightCep compares against it to detect a change.
   */
  static int lifter = 0;
  static int verbose = 0;
       
  public static void main(String a[])
  {
      // With these calls the lifter is built three times: first use, lift changed to 18, then
      // length changed to 20; the second call reuses the table.
      double []dummy = new double[12];
      WeightCep(dummy,16);
      WeightCep(dummy,16);
      WeightCep(dummy,18);
      dummy = new double[20];
      WeightCep(dummy,18);
  }

  public static String[] getWindowNames()
  {
      return Feature.windowNames;
  }

  public static double[] getHammWin()
  {
      return hammWin;
  }

  static void preemphase(double []s, double p)
  {
      // Runs backward so s[i-1] is still the original sample when used; e.g. s={1,1}, p=0.9 gives
      // s={0.1,0.1}.
      for (int i = s.length-1 ; i>0; i--) {
	  s[i] = s[i] - (s[i-1]*p);
      }
      // The first sample has no predecessor, so it is treated as if the previous sample equalled
      // it.
      s[0] *= 1.0 -p;
  }

  static void window(double []s, String name) 
  {
      // Any other name also leaves the signal unchanged.
      if (name.equals("Hamming")) {
	  HammingWindow(s);
      } else if (name.equals("Rectangle")) {
	  // rectangle window leaves the signal unchanged
      }
  }

  static void HammingWindow(double []s) {
      // Rebuilt when missing, when the length differs, or when the cached table is the periodic
      // one; dividing by N-1 makes both ends 0.08.
      if (hammWin == null || s.length != hammWin.length || hammPeriodic) {
	  System.out.println("New Hamming window of size " + s.length);
	  hammPeriodic = false;
	  hammWin=new double[s.length];
	  for (int i=0; i<s.length; i++) 
	      hammWin[i]=0.54 - 0.46*Math.cos(2.0*Math.PI*i/(s.length-1));
      }
      
      for (int i=0; i<s.length; i++) {
	  s[i] *= hammWin[i];
      }
  }
      
  static void HammingWindowPeriodic(double []s) {
      // Dividing by N instead leaves the last point above 0.08; the shared hammPeriodic flag makes
      // alternating calls to the two variants rebuild every time.
      if (hammWin == null || s.length != hammWin.length || !hammPeriodic) {
	  System.out.println("New periodic Hamming window of size " + s.length);
	  hammPeriodic = true;
	  hammWin=new double[s.length];
	  for (int i=0; i<s.length; i++) {
	      hammWin[i]=0.54 - 0.46*Math.cos(2.0*Math.PI*i/s.length);
	      if (verbose>0) System.out.println(i + "h: " + hammWin[i]);
	  }
      }
      
      for (int i=0; i<s.length; i++) {
	  s[i] *= hammWin[i];
      }
  }
      
  static double []CalcAcf(double []s, int order)
  {
    // Unnormalised sums over the overlap; e.g. s={1,2,3}, order 1 gives r={14,8}.
    double []r = new double[order+1];
    
    for (int i = 0; i<= order; i++) {
      r[i] = 0.0;
      for (int k = 0; k < s.length-i; k++) {
	r[i] += s[k] * s[k+i];
      }
    }
    return r;
  }
    
  static double []Durbin(double r[], int order)
  {
    double[] k = new double[order+1];
    double[] alpha = new double[order+1];
    double[] E = new double[order+1];

    // alpha is the predictor polynomial, E the residual energy, k the reflection coefficients.
    alpha[0] = 1.0;
    E[0] = r[0];

    for (int i = 1; i<=order; i++)
      {
	double sum = 0.0;
	for (int j=1; j<= (i-1); ++j) {
	  sum += alpha[j]*r[i-j];
	}
	// With r={14,8}, order 1: k=8/14≈0.571, alpha[1]≈-0.571, E[1]≈9.43; r[0]=0 divides by zero.
	k[i-1] = (sum + r[i]) / E[i-1];
	alpha[i] = - k[i-1];

	// Updates the pair alpha[j], alpha[i-j] in place through temp; for even i the middle element
	// pairs with itself and is scaled by 1-k.
	for (int j=1; j<=i/2; j++) {
	  if (i != 2*j) {
	    double temp = alpha[j];
	    alpha[j] = alpha[j] - k[i-1]*alpha[i-j];
	    alpha[i-j] = alpha[i-j] - k[i-1]*temp;
	  } else {
	    alpha[j] = alpha[j]*(1.0-k[i-1]);
	  }
	}
	E[i] = (1.0 - k[i-1]*k[i-1])*E[i-1];
      }
    return alpha;
  }

  static double []Cepstral(double lpc[], int order)
  {
    // c[i-1] holds coefficient i, so lpc needs order+1 entries; e.g. alpha[1]=-0.571 gives
    // c[0]=0.571.
    double [] c = new double[order];
    
    c[0] = -lpc[1];
    if (order > 1) {
      for (int i = 2; i<=order; i++)
	{
	  double sum = i * lpc[i];
	  for (int j = 1; j<i; j++)
	    sum += (i-j) * lpc[j] * c[i-j-1];
	  c[i-1] = - sum/i;
	}
      return c;
    }
    return c;
  }
    
  static void WeightCep(double []s, int lift)
  {
      // Weight for index i is 1+(L/2)sin(pi(i+1)/L), matching Cepstral's one-off layout; with
      // L=16, i=7 gives 9.
      if (cepLifter == null || s.length != cepLifter.length || lift != lifter)
      {
	  lifter = lift;
	  cepLifter = new double[s.length];
	  System.out.println("New cepstral lifter of size " + cepLifter.length);
	  for (int i = 0; i < cepLifter.length; i++) {
	      cepLifter[i] = 1.0 + ((lifter/2.0) * 
		Math.sin(Math.PI * (i+1)/lifter));
	  }
      }
      for (int i = 0; i<s.length; i++) {
	  s[i] *= cepLifter[i];
      }
  }
}
