import java.util.Enumeration;
import java.util.Vector;

/** Models a word as a collection of utterances during the model
    adaption phase of a recognizer
    
    Data modulation spec creates a new word model by giving a word
    one utterance. New Utterance are added with AddUtt.
    add new data may consist in associating additional data to the 
    feature set (f.i. typically a segment table) or
    one ell may acutally add more reference utterances
    
*/
public class Word {
    public String name;
    Vector ref = new Vector();

    // definition of different decision modes for Dtw score
    static final int NMINUS1  =0;
    static final int FIRSTBEST=1;
    static final int ALL      =2;
    static int decisionMode=NMINUS1;
    
    Word(String name){
	this.name = name;
    }    

    public Enumeration enumerator() { 
	return new UttEnum(); 
    }
    
    /**
     * Enumerates the references newest first, walking from the end of ref.
     */
    class UttEnum implements Enumeration { 
	int currentUtt  = ref.size()-1;
	public boolean hasMoreElements() { 
	    return (currentUtt>=0);
	}
	public Object  nextElement() { return ref.elementAt(currentUtt--); }
    }
    
    public static void setDecisionMode(int mode){decisionMode=mode;}
    
    public void print(){
	System.out.println(toString()+"\n");
    }
    
    public String toString(){
	String result = "<"+name+">";
	// Pads the bracketed name to 20 characters so the counts line up.
	while(result.length()<20){result = result+" ";}
	result =  result+" with " + ref.size() + " utterances";
	return result;
    }
    
    public void AddUtt(Utterance utt){
	ref.addElement(utt);
    }
    
    /**
     * Compares utt2 with every reference and ignores NOMATCH scores in the averages. All NOMATCH,
     * or no references at all, gives NOMATCH.
     */
    public double DtwScore(Utterance utt2){
	double [] allScores = new double[ref.size()];
	double sum = 0;
	double sumValid = 0;
	double result = 0;
	int bad = 0;
	for(int i=0;i<allScores.length;i++){
	    allScores[i] = Dtw.dtw((Utterance)ref.elementAt(i), utt2);
	    if(allScores[i]==Dtw.NOMATCH){
		System.out.println("No match ");
		bad++;
	    }
	    else {
		sumValid += allScores[i];
	    }
	    sum +=allScores[i];
	}
	if(bad==allScores.length){result = Dtw.NOMATCH; }
	else{
	    // With more than two references and at most one failure, the largest score is dropped.
	    // Example: 3, 5, 10 gives (18-10)/2 = 4.
	    if(decisionMode==NMINUS1){
		if(allScores.length>2 & bad<2){
			result = (sum - Vis.vmax(allScores))/(allScores.length-1);
		}
		else {
		    result = sumValid/(allScores.length-bad);
		}
	    }
	    else if(decisionMode== ALL){
		result = sumValid/(allScores.length-bad);
	    }
	    else if(decisionMode== FIRSTBEST){
		// FIRSTBEST takes the minimum over all scores, including NOMATCH entries.
		result = Vis.vmin(allScores);
	    }
	}
	return result;
    }
}
