/*
 * Holds application settings in two hash tables. ht maps setting names to typed defaults (String,
 * Integer, Boolean, Color). GCoord maps window names to WinInfo placements, with defaults that
 * depend on whether the machine is "Solaris". Settings move in and out through ConfigItem arrays.
 * save writes the items plus "*"-prefixed window lines, and load reads them back into items and
 * GCoord. reflect fills items from current values, update parses each changed item's newValue into
 * the type of the stored entry, and copy pushes loaded values through update.
 */
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

class GlobalParams
{ 
    Hashtable ht;
    Hashtable GCoord;
    /**
     * Set by update when "Path" changes; nothing here resets it.
     */
    boolean Cpath=false;

    static int verbose=0;

    GlobalParams(String machine) 
    {
	ht = new Hashtable();
	GCoord = new Hashtable();
       
	ht.put("Path","userdata");
	ht.put("savePath","autosave");
	ht.put("vocListPath","voclists");
	ht.put("TraceFrame",new Integer(50));
	ht.put("NRef",new Integer(3));
	ht.put("DeltaOrd", new Integer(2));
	ht.put("ShowWave", new Boolean(true));
	ht.put("ShowResult", new Boolean(true));
	ht.put("UseFilter", new Boolean(true));
	ht.put("Feat", new Boolean(true));
	ht.put("DFeat", new Boolean(false));
	ht.put("SubMean", new Boolean(false));
	ht.put("CityBlock", new Boolean(false));
	ht.put("WBDlogFile", new Boolean(false));
	ht.put("AutoSave", new Boolean(true));
	ht.put("RecogColor",Color.green);
	ht.put("WaitColor",Color.red);
	ht.put("TrainColor",Color.magenta);
       
	// Solaris gets 8000 Hz, AutoWrite on and a wider layout; all other machines get 16000 Hz.
	if (machine.equals("Solaris")==true)
  	{	
	  ht.put("SampFreq", new Integer(8000));
	  ht.put("AutoWrite", new Boolean(true));
	  
	  GCoord.put("WDemo", new WinInfo(0,0,500,260));
	  GCoord.put("Meter", new WinInfo(500,0,100,280));
	  GCoord.put("UttPlot", new WinInfo(625,0,650,260));
	  GCoord.put("Result", new WinInfo(625,265,500,300));
	  
	} 
  	else 
	{
	  ht.put("SampFreq", new Integer(16000));
	  ht.put("AutoWrite", new Boolean(false));
	  
	  GCoord.put("WDemo", new WinInfo(0,0,500,250));
	  GCoord.put("Meter", new WinInfo(500,0,100,250));
	  GCoord.put("UttPlot", new WinInfo(210,270,390,200));
	  GCoord.put("Result", new WinInfo(0,270,200,200));
      }
    }

    WinInfo getWinInfo(String item)
    {
	return (WinInfo)GCoord.get(item);
    }

    void setWinInfo(String item,WinInfo wi)
    {
	GCoord.put(item,wi);
    }

    String path() {
	return (String)ht.get("Path");
    }

    String savePath() {
	return (String)ht.get("savePath");
    }

    String vocListPath() {
	return (String)ht.get("vocListPath");
    }

    int TraceFrame() {
	// The cast holds because update always parses new values into the stored entry's class.
	return ((Integer)ht.get("TraceFrame")).intValue();
    }

    int SampFreq() {
	return ((Integer)ht.get("SampFreq")).intValue();
    }

    int NRef() {
	return ((Integer)ht.get("NRef")).intValue();
    }

    int DeltaOrd() {
	return ((Integer)ht.get("DeltaOrd")).intValue();
    }

    boolean ShowWave() {
	return ((Boolean)ht.get("ShowWave")).booleanValue();
    }

    boolean ShowResult() {
	return ((Boolean)ht.get("ShowResult")).booleanValue();
    }

    boolean UseFilter() {
	return ((Boolean)ht.get("UseFilter")).booleanValue();
    }

    boolean CityBlock() {
	return ((Boolean)ht.get("CityBlock")).booleanValue();
    }

    boolean Feat() {
	return ((Boolean)ht.get("Feat")).booleanValue();
    }

    boolean DFeat() {
	return ((Boolean)ht.get("DFeat")).booleanValue();
    }

    boolean SubMean() {
	return ((Boolean)ht.get("SubMean")).booleanValue();
    }

    boolean WBDlogFile() {
	return ((Boolean)ht.get("WBDlogFile")).booleanValue();
    }

    boolean AutoSave() {
	return ((Boolean)ht.get("AutoSave")).booleanValue();
    }

    boolean AutoWrite() {
	return ((Boolean)ht.get("AutoWrite")).booleanValue();
    }

    Color RecogColor() {
	return (Color)ht.get("RecogColor");
    }

    Color WaitColor() {
	return (Color)ht.get("WaitColor");
    }

    Color TrainColor() {
	return (Color)ht.get("TrainColor");
    }

    public void print()
    {
        System.out.println("test");
    }

   public void save(String fileName, ConfigItem citem[]) throws Exception
    {
	if (verbose>0) System.out.println(fileName);
        PrintWriter out = new PrintWriter(new FileOutputStream(
                          new File(fileName)));
        for (int i = 0; i < citem.length; i++)
        {
	   if (verbose>0) System.out.println(citem[i].name);
           // load splits at the first colon and trims, so the padding vanishes on the round trip.
           out.println(citem[i].name + ":  " + citem[i].value);
        }
	Enumeration e = GCoord.keys();
	while (e.hasMoreElements()) {
	    String key = (String)e.nextElement();
	    // The round trip needs WinInfo's string form to be readable by its String constructor.
	    out.println("*"+key+": "+GCoord.get(key));
	}
        out.close();
	// PrintWriter hides I/O errors, so checkError is where a failed write surfaces.
	if (out.checkError()) throw new IOException("Could not write "+fileName);
    }

   public ConfigItem[] load(String fileName) throws Exception
    {
	if (verbose>0) System.out.println(fileName);
       
        LineNumberReader inL = new LineNumberReader(new FileReader(fileName));
        String s;
	int nwinInfo=0;
	int nblank=0; // lines without a colon

	// First pass sizes the array: "*" lines and colon-less lines are excluded, e.g. 5 lines with
	// one of each gives 3 items.
	while ((s = inL.readLine()) != null) {
	    if (s.startsWith("*")) nwinInfo++;
	    else if (s.indexOf(':') < 0) nblank++;
	}
        int nl = inL.getLineNumber();

	System.out.println("#lines: "+nl+"  #winItem: "+nwinInfo);

        ConfigItem citem[] = new ConfigItem[nl - nwinInfo - nblank];
        inL.close();
        // Reopened because the first reader is used up; the loop reads exactly nl lines.
        inL = new LineNumberReader(new FileReader(fileName));
        int i;
	int j=0;
	try {
        for (i = 0; i < nl; i++)
	{
            s = inL.readLine();
	    System.out.println(s);
            int k = s.indexOf(':');
	    if (k < 0) continue;
	    // Splits at the first colon, so values may contain colons; "*" lines replace GCoord
	    // entries directly.
	    if (s.startsWith("*")) GCoord.put(
				s.substring(1,k),
				new WinInfo(s.substring(k+1).trim()));
	    else citem[j++] =
	      new ConfigItem(s.substring(0,k),s.substring(k+1).trim());
        }
	} finally { inL.close(); }

        return citem;
    }

   public void reflect(ConfigItem citem[])
    {
        for (int i = 0; i < citem.length; i++)
	{
	    if (ht.containsKey(citem[i].name)) {
		Object o = ht.get(citem[i].name);
		// Colors go through MyColor.toString, others through concatenation, e.g. Integer 8000
		// gives "8000".
		if (o.getClass().getName().equals("java.awt.Color"))
		    citem[i].value =
			MyColor.toString((Color)o);
		else
		    citem[i].value =  ""+ht.get(citem[i].name);
	    } else {
		System.out.println("Unknown config item "+citem[i].name);
	    }
        }
    }

   public void update(ConfigItem citem[])
    {
        for (int i = 0; i < citem.length; i++)
	{
	    if (citem[i].changed) {
		if (ht.containsKey(citem[i].name)) {
		    Object o = ht.get(citem[i].name);
		    Class c = o.getClass();
		    if (verbose>0) 
			System.out.println("c:  "+c.getName()+"  "+o);
		    Object val;
		    // Boolean.valueOf yields false for anything but "true" ignoring case; a non-numeric
		    // Integer throws, leaving earlier items already applied.
		    if (c.getName().equals("java.lang.Boolean"))
			val = Boolean.valueOf(citem[i].newValue);
		    else if (c.getName().equals("java.lang.Integer"))
			val = Integer.valueOf(citem[i].newValue);
		    else if (c.getName().equals("java.awt.Color"))
			val = MyColor.fromName(citem[i].newValue);
		    else
			val = citem[i].newValue;
 	
		    ht.put(citem[i].name,val);
		    // value is refreshed to the canonical form, e.g. "TRUE" becomes "true".
		    citem[i].changed = false;
		    if (c.getName().equals("java.awt.Color"))
			citem[i].value = MyColor.toString((Color)val);
		    else
			citem[i].value = ""+val;
		
		    if (citem[i].name.equals("Path")) Cpath = true;
		}else if (GCoord.containsKey(citem[i].name)) {
		    GCoord.put(citem[i].name,new WinInfo(citem[i].newValue));
		} else {
			System.out.print("can not use  <");
			System.out.println(citem[i].name+">: "+citem[i].newValue);
		}
	    }
        }
    }

   public void copy(ConfigItem[] citem)
    {
        for (int i = 0; i < citem.length; i++)
	{
            // Marks every item changed with its current value so update applies all of them.
            citem[i].newValue = citem[i].value;
            citem[i].changed = true;
        }
	update(citem);
    }
}
