/*
 * Compares two utterances' feature sequences by dynamic time warping, with a linear alignment and
 * a raw frame-distance matrix as simpler alternatives. All settings live in static fields (jump
 * width, distance mode, delta order, featFlag bits), so they must be set before a comparison and
 * stay in effect for every later call. Each entry point first swaps its arguments so the longer
 * utterance is the reference, then picks features and computes delta features when needed. dtw and
 * dtwPath search only inside a band built by getUpper and getLower, and dtwPath also leaves its
 * accumulated-score matrix in accuScore.
 */
import java.util.BitSet;

public class Dtw{
  static final int EUKLID    = 0; // default feature distance mode
  static final int CITYBLOCK = 1; // 

  /**
   * Bit indices into featFlag: FEAT adds the static features and DFEAT the delta features to every
   * frame distance.
   */
  static final int FEAT      = 0; 
  static final int DFEAT     = 1; 
  static final int E         = 2; 
  static final int DE        = 3; 

  /**
   * Returned by dtw when the longer utterance has more than twice as many frames as the shorter.
   */
  public static final double NOMATCH = 100;

  static int verbose = 0;        /* display warping path                     */
  /**
   * Largest number of test frames the path may advance between consecutive reference frames; it
   * also sets the slope of the band in getUpper and getLower.
   */
  static int jump_width = 3;     /* max. number of frames before jump        */
  static int distMode = EUKLID;  //***** either EUKLID , or CITYBLOCK
  static int deltaOrd = 2;       /* order of delta features, if dynamic dtw  */
  
  /**
   * When neither bit is set, setupDtw and dtwPath set FEAT, and it stays set for later calls.
   */
  static BitSet featFlag = new BitSet();
  /**
   * Written by each dtw call; dtwPath builds its own local band arrays instead.
   */
  static int[] upper;        /* max. warping path for a given frame  */
  static int[] lower;        /* min. warping path for a given frame  */
  /**
   * Replaced on each dtwPath call; cells outside the band stay 0.
   */
  public static double[][] accuScore; /* actual score, obtained during search */

  /* general init */
  public static void SetVerbose(int nVerbose){
    verbose = nVerbose;
  }

  public static void SetDeltaOrd(int nDord){
    deltaOrd = nDord;
  }

  public static void SetJumpWidth(int nJump){
    jump_width = nJump;
  }

  public static void SetCityBlock(){
    distMode = CITYBLOCK;
  }

  public static void SetEuklid(){
    distMode = EUKLID;
  }

  public static void setFeatFlagFeatures(){
    featFlag.set(FEAT);
  }
  public static void setFeatFlagDfeatures(){
    featFlag.set(DFEAT);
  }
  public static void clearFeatFlag(){
    // ANDing with an empty BitSet clears every bit.
    featFlag.and(new BitSet());
  }

  public static void clearFeatFlagFeatures(){
    featFlag.clear(FEAT);
  }

  public static void setFeatFlag(int c){
    featFlag.set(c);
  }


  
  /**
   * Prints featFlag as it goes from empty to {0} to {0, 1} and back to empty.
   */
  public static void main(String args[]){
    System.out.println("Bitset = "+featFlag);
    featFlag.set(FEAT);
    System.out.println("Bitset = "+featFlag);
    featFlag.set(DFEAT);
    System.out.println("Bitset = "+featFlag);
    BitSet clr = new BitSet();
    featFlag.and(clr);
    System.out.println("Bitset = "+featFlag);
  }

  /* return distance matrix  */
  public static double[][] distArray(Utterance ref, Utterance test){
    // After the swap, rows always belong to the utterance with more frames, whichever argument it
    // was.
    if( test.nframe > ref.nframe)         // ref should always be larger...
      return( distArray(test, ref)); //    --> swap

    double[][] dist = new double[ref.nframe][test.nframe];

    for( int i=0; i<ref.nframe; i++)
      for( int j=0; j<test.nframe; j++){
	dist[i][j] = 0;
	// setupDtw is not called here, so the sum uses featFlag as earlier calls left it; with no bit
	// set every entry stays 0, and DFEAT needs delta features already computed.
	if( featFlag.get(FEAT))
	  dist[i][j] += dist(ref.features[i],test.features[j]);
	if( featFlag.get(DFEAT))
	  dist[i][j] += dist(ref.Dfeatures[i],test.Dfeatures[j]);
      }
    return( dist);
  }

  private static void setupDtw(Utterance ref, Utterance test){

    // Defaulting to FEAT changes the shared flag, so every later comparison also uses FEAT.
    if( featFlag.get(FEAT) == false && featFlag.get(DFEAT) == false){
      System.out.println("featFlag is not initialized, setting FEAT");
      featFlag.set(FEAT);
    }
    if( featFlag.get(DFEAT)){
      // Delta features are computed only when Dfeat_init is false, with the order set by
      // SetDeltaOrd.
      if( ref.Dfeat_init == false)
	ref.GetDeltaFeatures(deltaOrd);
      if( test.Dfeat_init == false)
	test.GetDeltaFeatures(deltaOrd);
    }
  }


  /* linear comparison */
  public static double linComp(Utterance ref, Utterance test){

    if( test.nframe > ref.nframe)         // ref should always be larger...
      return( linComp(test, ref)); //    --> swap

    setupDtw(ref, test);
      
    double score = 0;
    for( int i=0; i<ref.nframe; i++){
      // Integer division maps reference frame i to test frame floor(i*Ntest/Nref); with Nref=10
      // and Ntest=5, i=3 gives j=1, and j stays below Ntest.
      int j = i*test.nframe/ref.nframe;  // linear time alignment
      if( featFlag.get(FEAT))
	score += dist(ref.features[i],test.features[j]);
      if( featFlag.get(DFEAT))
	score += dist(ref.Dfeatures[i],test.Dfeatures[j]);
    }

    // Dividing by the reference frame count gives the mean distance per frame.
    return( score/ref.nframe);
  }
  


  /* simple DTW implementation   */
  public static double dtw(Utterance ref, Utterance test){
    // Counts every band cell evaluated, not the length of the best path.
    int    steps = 0; /* number of DTW-path steps  */
    double actDist;

    if( test.nframe > ref.nframe)         // ref should always be larger...
      return( dtw(test, ref)); //    --> swap

    //*** limit realtivce length difference            
    if( ((double)ref.nframe) / test.nframe > 2.0)
      return( NOMATCH);
    // The ratio test just above rejects pairs such as 21 against 10 frames; with Nref at most
    // 2*Ntest, the i/2 floor in getLower never passes the last test index.
    upper = getUpper(ref.nframe, test.nframe);
    lower = getLower(ref.nframe, test.nframe);
    setupDtw(ref, test);
    double[] Dprev = new double[test.nframe]; /* prev. stage dist.  */
    double[] Dact = new double[test.nframe]; /* actual dist. */

    /* init D */
    actDist = 0;    
    // At reference frame 0 only test frame 0 is reachable; MAX_VALUE marks every other cell as
    // unreachable.
    for( int j=1; j<test.nframe; j++){   // 1st frame
      Dprev[j] = Double.MAX_VALUE;
      Dact[j] = Double.MAX_VALUE;
    }
    Dprev[0] = 0.0;
    if( featFlag.get(FEAT))
      Dprev[0] += dist( ref.features[0], test.features[0]);
    if( featFlag.get(DFEAT))
      Dprev[0] += dist( ref.Dfeatures[0], test.Dfeatures[0]);
    if( verbose > 1)
      System.out.println("  0 <0>: "+Dprev[0]);

    /* forward transformation */
    int jj;
    // Row i+1 is built from row i held in Dprev; Dact collects the new row and also feeds the move
    // along the same row.
    for( int i=0; i< ref.nframe-1; i++){ /* frame */
      if( verbose > 1)
	System.out.print(i+"<"+lower[i+1]+"-"+upper[i+1]+">");
      /*** forward step s.t. j <= jump_width
       * (local backward path in time axis)
       */
      for( int j= lower[i+1]; j<= upper[i+1]; j++){ /* test frame*/

	// Predecessors run from j-jump_width, clipped to the previous row's band start, up to j; with
	// jump 3, j=5 and lower[i]=3 the candidates are Dprev[3..5].
	jj = j - jump_width;  /* max forward jump */
	if( jj < lower[i])    /* limit backgward path */
	  jj = lower[i];

	actDist = Dprev[jj];
	for( jj=jj+1; jj<=j; jj++)
	  if( Dprev[jj] < actDist)
	    actDist = Dprev[jj];

	// Allows a step along the same reference frame from test frame j-1, whose value was just set
	// in this row when j-1 lies inside the band.
	if( (j > 0) && (Dact[j-1] < actDist))
	  actDist = Dact[j-1];
	Dact[j] = actDist;
	steps++;
	/* get distance   */
	if( featFlag.get(FEAT))
	  Dact[j] += dist(ref.features[i+1], test.features[j]);
	if( featFlag.get(DFEAT))
	  Dact[j] += dist(ref.Dfeatures[i+1], test.Dfeatures[j]);

	if( verbose > 1)
	  System.out.print(Dact[j]+" ");
      } /*j*/

      if( verbose > 1)
	System.out.println(" ");
      /* switch pointer */
      for( int j= lower[i+1]; j<= upper[i+1]; j++){ /* test frame*/
	// Only band cells are copied, so Dprev entries outside the band keep values from earlier rows
	// or the initial MAX_VALUE.
	Dprev[j] = Dact[j];
      }
    } /*i*/

    if( verbose > 1){
      System.out.println("steps = "+steps);
    }
    
    // Dividing by steps normalises by the number of band cells rather than by path length.
    double result = Dprev[test.nframe-1] / steps;
    if( verbose > 0)
      System.out.println("Dist DTW = "+result); 
    return( result);
  }

  /** get maximum warping path   */
  public static int[] getUpper(int max, int min){
    // Highest test index per reference frame: it rises by jump_width from 0, is capped at min-1,
    // then near the end is limited to min minus half the distance from the end. With max=6, min=4
    // and jump 3 the result is 0,3,3,3,3,3.
    int[] upper = new int[max];
    upper[0] = 0;
    int ii=1;
    for( ; ii<max; ii++){
      upper[ii] = upper[ii-1] + jump_width;
      if( upper[ii] > (min-1))
	break;
    }
    // Resumes at the index where the first loop broke, overwriting the value that passed min-1.
    for(  ; ii<max; ii++)  // max -> end
      upper[ii] = min-1;

    int local_jump = 0;
    for( int i= max -2; i>=0; i--){
      // local_jump grows by one per frame back from the end, so this cap falls by one every two
      // frames.
      if( (min-(local_jump / 2)) < upper[i])
	upper[i] = (min-(local_jump / 2));
      local_jump++;
    }
    return(upper);
  }

  /** get minimum warping path   */
  public static int[] getLower(int max, int min){
    // Lowest test index per reference frame: it falls by jump_width from min-1 at the last frame
    // down to 0, then is raised to at least i/2. With max=6, min=4 and jump 3 the result is
    // 0,0,1,1,2,3.
    int[] lower = new int[max];
    lower[max-1] = min-1;
    int ii=max-2;
    for( ; ii>=0; ii--){
      lower[ii] = lower[ii+1] - jump_width;
      if( lower[ii] <= 0)
	break;
    }
    // Resumes at the break index, so the first value at or below 0 is also reset to 0.
    for( ; ii>=0; ii--)  // beginn -> max
      lower[ii] = 0;

    for( int i=0; i<max; i++){
      if((i / 2) > lower[i])
	lower[i] = i/2;
    }
    return( lower);
  }


  /**
   * Uses the same recursion as dtw, but it also stores each cell's chosen predecessor and
   * backtracks it into a path. The result gives, for each frame of the longer utterance, its
   * matched frame in the shorter one.
   */
  public static int[] dtwPath(Utterance ref, Utterance test){
    if( test.nframe > ref.nframe)         // ref should always be larger...
      return( dtwPath(test, ref)); //    --> swap
    double actDist;

    double[] Dprev = new double[test.nframe]; /* prev. stage dist.  */
    double[] Dact = new double[test.nframe]; /* actual dist. */

    if( featFlag.get(FEAT) == false && featFlag.get(DFEAT) == false){
      System.out.println("featFlag is not initialized, setting FEAT");
      featFlag.set(FEAT);
    }
    if( featFlag.get(DFEAT)){
      if( ref.Dfeat_init == false)
	ref.GetDeltaFeatures(deltaOrd);
      if( test.Dfeat_init == false)
	test.GetDeltaFeatures(deltaOrd);
    }
    // Local arrays, so the static upper and lower left by dtw are not changed.
    int[] upper = getUpper(ref.nframe, test.nframe);
    int[] lower = getLower(ref.nframe, test.nframe);
  
    if( verbose > 1){
      System.out.println("Nref  = "+ref.nframe);
      System.out.println("Ntest = "+test.nframe);
      for( int i=0; i<ref.nframe; i++)
	System.out.println(i+"<"+lower[i]+"-"+upper[i]+">");
    }

    int[][] cost = new int[ref.nframe][test.nframe];
    accuScore = new double[ref.nframe][test.nframe];
    /* init D */
    actDist = 0;    
    for( int j=1; j<test.nframe; j++){   // 1st frame
      Dprev[j] = Double.MAX_VALUE;
      Dact[j] = Double.MAX_VALUE;
    }
    Dprev[0] = 0.0;
    if( featFlag.get(FEAT))
      Dprev[0] += dist( ref.features[0], test.features[0]);
    if( featFlag.get(DFEAT))
      Dprev[0] += dist( ref.Dfeatures[0], test.Dfeatures[0]);
    accuScore[0][0] = Dprev[0];
    if( verbose > 1)
      System.out.println("  0 <0>: "+Dprev[0]);

    /* forward transformation */
    int jj;
    for( int i=0; i< ref.nframe-1; i++){ /* frame */
      if( verbose > 1)
	System.out.print(i+"<"+lower[i+1]+"-"+upper[i+1]+">");
      for( int j= lower[i+1]; j<= upper[i+1]; j++){ /* test frame*/
	jj = j - jump_width;  /* max forward jump */
	if( jj < lower[i])    /* limit backgward path */
	  jj = lower[i];

	actDist = Dprev[jj];
	// Ties keep the smaller test index, because a later candidate replaces it only when strictly
	// lower.
	cost[i+1][j] = jj;
	for( jj=jj+1; jj<=j; jj++)
	  if( Dprev[jj] < actDist){
	    actDist = Dprev[jj];
	    cost[i+1][j] = jj;
	  }

	// A step from Dact[j-1] changes the score but not cost, so the backtrack follows only the
	// recorded row-to-row predecessors.
	if( (j > 0) && (Dact[j-1] < actDist))
	  actDist = Dact[j-1];
	Dact[j] = actDist;

	/* get distance   */
	if( featFlag.get(FEAT))
	  Dact[j] += dist(ref.features[i+1], test.features[j]);
	if( featFlag.get(DFEAT))
	  Dact[j] += dist(ref.Dfeatures[i+1], test.Dfeatures[j]);
	accuScore[i+1][j] = Dact[j];
	if( verbose > 1)
	  System.out.print(Dact[j]+" ");
      } /*j*/
      if( verbose > 1)
	System.out.println(" ");

      /* switch pointer */
      for( int j= lower[i+1]; j<= upper[i+1]; j++) /* switch / scores */
	Dprev[j] = Dact[j];

    } /*i*/

    if( verbose > 1){
      for( int i=0; i<ref.nframe; i++){
	System.out.print("["+i+"]: ");
	for( int j=0; j<test.nframe; j++)
	  System.out.print(" "+cost[i][j]);
	System.out.println(" ");
      }
    }

    // --- score per input frame
    double result = Dprev[test.nframe-1] / (ref.nframe + test.nframe);
    // Dividing by Nref+Ntest puts this distance on a different scale from dtw's; it is printed
    // whatever verbose is.
    System.out.println("Dist DtwPath = "+result); 

    /* --- backtrack ---- */
    int[] frames = new int[ref.nframe];
    // The path is pinned to the last frames of both utterances at the end and to test frame 0 at
    // the start; each entry in between is the predecessor stored for the cell after it.
    frames[ref.nframe-1] = (test.nframe-1);
    for( int i=ref.nframe-2; i>0; i--){
      if( verbose > 1)
	System.out.println("path["+(i+1)+"]="+frames[i+1]);
      frames[i] = cost[i+1][frames[i+1]];
    }
    frames[0] = 0;
    return( frames);
  }
  
  /**
   * EUKLID sums squared differences with no square root, and CITYBLOCK sums absolute differences;
   * for (1,2) and (3,5) these give 13 and 5. The length comes from o1, and any other mode gives 0.
   */
  static double dist( double[] o1, double[] o2){
    double dist = 0;
    if( distMode == EUKLID){
      for( int j=0; j<o1.length; j++)
	dist += (o1[j]-o2[j])*(o1[j]-o2[j]);
    }
    else if( distMode == CITYBLOCK){
      for( int j=0; j<o1.length; j++)
	dist += Math.abs(o1[j]-o2[j]);
    }
    return( dist);
  }

}
