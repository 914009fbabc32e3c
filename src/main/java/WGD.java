import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

class WGD {
    static final  int MAXZAEHLER                   = 8;
    static        int BUFFSIZE                     = 512;

    // erstmal festgelegte Parameter

    // Parameter zur Bestimmung von Dominanz, Laenge und Pausen der Utterance

    //ATTENTION: sampleRate may be changed by WGD during runtime, do not use this parameter if you want
    // to calculate rates outside of this class
    int sampleRate            =      8000;        // Abtastfrequenz
    // frameDuration  and sampleRate determine the number of samples per frame
    // it is better to use the same frameDuration in all modules, otherwise
    // strange things may happen if the number of frames is calculated dependent on
    // frameDuration and number of samples per frame is calculated dependent on
    // sampleRate
    int frameDuration         =        10;             // Framedauer in ms
    int  maxWordDuration       =      2000;
    int  minWordDuration       =      200;
    int  startSafetyDuration   =      80;
    int  BG_FRAMES             =      20; // Zahl der zum Anfang unbedingt einzulesenden frames
    int  MAX_BG_FRAMES         =      80;
    int   MINZAEHLER           =      -4;
    int   WORDZAEHLER          =      5;  // Zahl der frames, ueber der level, bis Laute
    int   MINHOCH              =      2;  // Zahl der frames, ueber MINHOHESCHWELLE,
    double MINHOHESCHWELLE      =      10.0 ; // Schwelle  fuer "hohe" Stimme, dB
    double MINSCHWELLE          =      30;
    int DISTANCE               =      40;
    /**
     * At 8000 Hz this gives 16000 samples; setParameters recomputes these for the real rate and
     * allocates ring_buff.
     */
    int MAXWORDLENGTH          = sampleRate * maxWordDuration/1000; // maximale Wort-Laenge in Samples
    int MIN_LENGTH             = sampleRate * minWordDuration/1000;
    int ANFANG_SICHERHEIT      = sampleRate * startSafetyDuration/1000;
    int frame_len              = sampleRate * frameDuration/1000;

    short [] ring_buff;
    int ring_ind =0;

    short [] wort;
    short [] buff;

    // Parameter der Energiebestimmung
    int bg_count                    = 0;
    int frame_count                  = 0;
    double bg_energy                 = 0;
    double schwelle                = 40.0; // Anfangsschwelle fuer background-Energie
    int zaehler                    = MINZAEHLER; // Beginnwert fuer zaehler

    static int verbose=0;  // 1=show messages in recording process, >1=give additional messages
    static boolean writeLogFile=true;
    static boolean useHighPass=true;

    /**
     * Static, so all instances share the meter set by the last GlobalParams constructor.
     */
    static Meter meter=null;

    int panfang=0;

    Filter highPass=new Filter();

    JAudio jaudio;
    JWDemo wbd=null;


     WGD (GlobalParams params) {
	this(params.SampFreq());
	meter=new Meter(params);
    }

    WGD (int fS) {
	setParameters(fS);
	jaudio=new  JAudio( sampleRate );
    }

    WGD (String filename, int fS) {
	// import audio data from file
	setParameters(fS);
	BG_FRAMES= 3; // do not wait so long when using offline mode
	jaudio=new  JAudio( filename, sampleRate );
    }

    void setParameters(int fS) {
	sampleRate=fS;
	frame_len              = sampleRate * frameDuration/1000;
	System.out.println("Frame size  = "+frame_len);
	MAXWORDLENGTH          = sampleRate * maxWordDuration/1000;
	MIN_LENGTH             = sampleRate * minWordDuration/1000;
	ANFANG_SICHERHEIT      = sampleRate * startSafetyDuration/1000;
	ring_buff = new short [MAXWORDLENGTH];
    }

    void setWriteLogFile (boolean flag) {
	writeLogFile=flag;
    }

    void setJWDemo (JWDemo wbd) {
	this.wbd=wbd;
    }

    public boolean isUtt(float max_dur) throws IOException {
	int     p_end         = -1;
	int pa            =0;
	int loud_counter  =0;
	float waited = 0;
	double dur;
	double schwelle_low;
	double energy,d;
	double e,leveldiv=0;
	double meanPower;
	int eCounter = 0;
	int DISPSHORT   =3000; // Zahl der Samples, ueber die der angezeigte Pegel gemittelt wird
	boolean warte_begin = true; // Solange der Beginn noch nicht entdeckt ist
	double hoch=0;
	double uplev=MINHOHESCHWELLE;
	double spl=0;
	PrintWriter writer=null;

	// max_dur is in ms and waited counts samples. Example: 120000 ms at 8000 Hz gives 960000
	// samples.
	dur = sampleRate*max_dur/1000.0F; // dur : Zeit in samples

	if (schwelle <MINSCHWELLE) schwelle=MINSCHWELLE;
	schwelle_low = schwelle - 5.0; // Offset, weniger Empfindlich bei Stimmenende.
	if (meter!=null) {
	    meter.resetDisplay();
	    meter.setRecordingOn();
	}
	
	// open log file
	if (writeLogFile) {
	    try {
		// Overwrites WGD.log on every call.
		writer=new PrintWriter(new FileOutputStream(new File("WGD.log")));
	    } catch (Exception exc) {
		System.out.println("Can not open file <WGD.log>, cancel log mode");
		writeLogFile=false;
	    }
	}
	
	jaudio.startRecording();
	// warte auf datenblock
	buff = jaudio.readSamples();
	int bufferIndex=0;
	read_data:for (;;) {
	    frame_count++;
	    energy=0.0;
	    int k=0;
	    calculate:for (;k<frame_len;k++) {
		if (useHighPass) {
		    d=highPass.oneOutBW2(buff[bufferIndex]);
		    energy += d * d;
		} else {
		    energy = energy+(buff[bufferIndex]*buff[bufferIndex]);
		}
		ring_buff[ring_ind]=buff[bufferIndex];
		
		ring_ind = ring_ind + 1;
		if (ring_ind >= MAXWORDLENGTH) {
		    ring_ind=0;
		}
		bufferIndex++;
		// A frame may span two blocks, so the next block is fetched inside the frame loop.
		if (bufferIndex == buff.length) {
		    buff = jaudio.readSamples();
		    
		    // A null block means end of input. A word still running then ends at the current ring
		    // position.
		    if (buff == null) {
			jaudio.stopRecording();
			if (meter!=null) {
			    meter.setRecordingOff();
			    meter.repaint();
			}
			if (writeLogFile) writer.close();
			if (warte_begin) return false; // no word in the input
			if (p_end < 0) p_end = ring_ind; // the word lasts to the end of the input
			wort = new short [word_length(panfang, p_end, MAXWORDLENGTH)];
			if (verbose > 0) System.out.println ("pa: " +panfang+ "  pe: " +p_end);
			if (p_end>panfang) for (int i = panfang; i<p_end ; i++) {
			    wort[i-panfang] = ring_buff[i];
			} else {
			    for (int i = panfang ; i< MAXWORDLENGTH; i++) {
				wort[i-panfang] = ring_buff[i];
			    }
			    for (int i = 0; i<p_end; i++) {
				wort[i+MAXWORDLENGTH-panfang] = ring_buff[i];
			    }
			}
			zaehler       = MINZAEHLER;
			// The next call re-estimates background over the remaining half of BG_FRAMES, averaged
			// into the earlier bg_energy.
			frame_count=BG_FRAMES/2;
			return true;
		    } else {
			bufferIndex=0;
		    }
		}
	    }

	    meanPower=(energy/frame_len);
	    if (meanPower <= 0.0) {
		spl=-100.0;
	    } else {
		// Level in dB, 10*log10(meanPower); zero energy is mapped to -100 so log is never taken of
		// 0.
		spl=10/Math.log(10)*Math.log(meanPower);
	    }

	    e = spl;
	    leveldiv=leveldiv + e;
	    eCounter++;
	    // 3000 samples at 80 samples per frame is 38 frames per displayed value.
	    if ((eCounter * frame_len) >= DISPSHORT) {
		if (meter!=null) {
		    meter.setLevel(leveldiv/eCounter);
		    meter.repaint();
		}
		double schwelleRounded=Math.rint(schwelle*100)/100.0;
		double avgRounded=Math.rint(leveldiv/eCounter*100)/100.0;
		System.out.println("s: "+schwelleRounded+"  e: "+avgRounded);
		if (verbose>1) System.out.println("ring_ind: "+ring_ind);
		leveldiv=0;
		eCounter=0;
	    }

	    if (frame_count < BG_FRAMES) {
		// bestimme background-Energie
		if (spl > 0) { // Schutzmassnahme gegen Energie 0
		    // Running mean of the level. Once bg_count reaches MAX_BG_FRAMES each new frame weighs
		    // 1/81.
		    bg_energy = ((bg_energy * bg_count) + spl) / (bg_count +1);
		    bg_count++;
		    if (bg_count > MAX_BG_FRAMES) bg_count=MAX_BG_FRAMES;
		    schwelle = bg_energy+5.0;
		    if (schwelle < MINSCHWELLE) schwelle=MINSCHWELLE;
		}
	    } else {
		if (writeLogFile) {
		    writer.print(""+(Math.rint(schwelle*100)/100.0));
		    writer.print("  "+(Math.rint(uplev*100)/100.0));
		    writer.print("  "+(Math.rint(spl*100)/100.0));
		    writer.println("  "+zaehler);
		}
		if (warte_begin) {
		    // warte erst einmal auf den Beginn der utterance. Frage ab, ob die maximale Wartezeit ueberschritten ist
		    waited = waited + frame_len;
		    if (waited > dur) {
			// Abbruch. Warten ging insgesamt laenger als max_dur.
			if (writeLogFile) writer.close();
			jaudio.stopRecording();
			if (meter!=null) {
			    meter.setRecordingOff();
			    meter.repaint();
			}
			return false;
		    }
		    // External stop request ends the wait with no word.
		    if (wbd!=null && !wbd.getRecorderStatus()) {
			if (writeLogFile) writer.close();
			jaudio.stopRecording();
			if (meter!=null) {
			    meter.setRecordingOff();
			    meter.repaint();
			}
			return false;
		    }
		    /*
		     * Schwelle langsam an die aktuelle Energie anpassen
		     */

		    schwelle = (97.0* schwelle + 3.0 * (spl+5.0))/100.0;
		    if (schwelle < MINSCHWELLE) schwelle = MINSCHWELLE;
		    /*
		     * Bei laengeren Phasen mit zu tiefer Hintergrundenergie wird die Schwelle immer
		     * weiter reduziert. Eine Korrektur tritt dann ein, wenn gesprochen wird,
		     * denn dann wird die Schwelle wieder angehoben auf nicht
		     * unrealistische Werte.
		     */

		    if (zaehler < 0) uplev=MINHOHESCHWELLE + schwelle;
		    if (spl < schwelle) {
			zaehler--;
			if (zaehler < MINZAEHLER ) zaehler = MINZAEHLER;
			schwelle_low=schwelle - 2.5; // Offset von 2.5 dB
		    } else {
			zaehler++;
			// Starting from MINZAEHLER -4, at least 10 frames at or above the threshold are needed
			// before zaehler exceeds 5.
			if (zaehler > WORDZAEHLER) {
			    print_message("begin of a word!!!");
			    warte_begin = false;
			    p_end = -1; // no end of this word yet
			    // Lower the threshold once the word has begun, so quieter parts of the word still
			    // count as speech.
			    schwelle = schwelle_low;
			}
		    }
		    // panfang follows the ring while zaehler is at its minimum, so it points to where the
		    // rise began.
		    if (zaehler <= MINZAEHLER) {
			// Wortanfang merken, solange zaehler am Minimum ist
			panfang = ring_ind;
		    }
		} else {
		    // Stop within 256 samples of the ring size, so new samples cannot overwrite the start
		    // of the word at panfang.
		    if ( word_length ( panfang, ring_ind, MAXWORDLENGTH) > MAXWORDLENGTH - 256) {
			print_message ("Max length reached!!!");
			System.out.println("pa: "+panfang+ "  pe: "+p_end);
			if (p_end < 0) p_end = ring_ind;
			if (loud_counter<5) {
			    print_message("please speak louder!!!");
			    warte_begin = true;
			    loud_counter = 0;
			    zaehler = -DISTANCE;
			}
			else {
			    jaudio.stopRecording();
			    if (meter!=null) {
				meter.setRecordingOff();
				meter.repaint();
			    }
			    if (writeLogFile) writer.close();
			    wort=new short [word_length(panfang, p_end, MAXWORDLENGTH)];
			    if (verbose>0) System.out.println ("pa: " +panfang+ "  pe: " +p_end);
			    if (p_end > panfang)
				for (int i = panfang; i<p_end ; i++)
				    wort[i-panfang] = ring_buff[i];
			    else {
				for (int i = panfang ; i< MAXWORDLENGTH; i++) {
				    wort[i-panfang] = ring_buff[i];
				}
				for (int i = 0; i<p_end; i++) {
				    wort[i+MAXWORDLENGTH-panfang] = ring_buff[i];
				}
			    }
			    zaehler       = MINZAEHLER;
			    frame_count=BG_FRAMES/2;
			    return true;
			}
		    }
		    if (spl > uplev) loud_counter++;
		    if (spl < schwelle) {
			zaehler--;
			// Coming down from at most MAXZAEHLER, the counter passes -3 once per drop, so the end
			// is marked at the start of the quiet stretch, not after the DISTANCE frames that
			// confirm it.
			if (zaehler == -3) p_end=ring_ind;
			if (zaehler < 0) {
			    schwelle = (97.0* schwelle + 3.0 * (spl+5.0))/100.0;
			    if (schwelle < MINSCHWELLE) schwelle = MINSCHWELLE;
			}
			// The end needs zaehler below -DISTANCE, i.e. more than 40 frames of counting down;
			// with 10 ms frames that is over 400 ms of quiet.
			if (zaehler < - DISTANCE) {
			    // Wortende
			    print_message ("end of word");
			    // Required number of loud frames grows with the word. Example at 8000 Hz: a 1 s
			    // word is 8000 samples, 8000/80 = 100 frames, 100/22 = 4.
			    int lo_counter=word_length(panfang, p_end, MAXWORDLENGTH)/frame_len/22;
			    if (lo_counter < MINHOCH) lo_counter=MINHOCH;
			    if (word_length(panfang, p_end, MAXWORDLENGTH) < MIN_LENGTH) {
				print_message("word is too short!!");
				warte_begin = true;
				loud_counter = 0;
			    } else if (loud_counter < lo_counter) {
				print_message("please speak louder!!!");
				warte_begin = true;
				loud_counter = 0;
			    } else {
				// OK Wort
				panfang=panfang-ANFANG_SICHERHEIT;
				if (panfang <0) panfang += MAXWORDLENGTH;
				jaudio.stopRecording();
				if (meter!=null) {
				    meter.setRecordingOff();
				    meter.repaint();
				}
				if (writeLogFile) writer.close();
				wort=new short [word_length(panfang, p_end, MAXWORDLENGTH)];
				if (verbose > 0) {
				    System.out.println("pa: "+panfang+"  pe: "+p_end);
				}
				if (p_end > panfang) {
				    for (int i = panfang; i<p_end ; i++) {
					wort[i-panfang] = ring_buff[i];
				    }
				} else {
				    for (int i = panfang ; i< MAXWORDLENGTH; i++) {
					wort[i-panfang] = ring_buff[i];
				    }
				    for (int i = 0; i<p_end; i++) {
					wort[i+MAXWORDLENGTH-panfang] = ring_buff[i];
				    }
				}
				zaehler = MINZAEHLER;
				frame_count=BG_FRAMES/2;
				return true;
			    }
			}
		    } else {
			zaehler++;
			if (zaehler > MAXZAEHLER) zaehler = MAXZAEHLER;
		    }
		}
	    }
	}
    }
    
    /**
     * Filled only after isUtt has returned true.
     */
    short[] getUtt() {
	return wort;
    }
    
    int[] getUttInt() {
	int[] int_word;
	int_word=new int[wort.length];
	for (int i=0; i<wort.length;i++) int_word[i]=wort[i];
	return int_word;
    }

    public void saveUtt(String filename) throws IOException {
	jaudio.writeSamplesFile(wort, filename);
    }

     void print_message ( String message) {
        System.out.println ( message);
    }

     /**
      * Distance from anfang to ende going forward around a ring of the given length. Equal indices
      * give 0, so a span of exactly one full ring also reads as 0. Example with length 16000,
      * anfang 15000 and ende 1000: 16000 - 15000 + 1000 = 2000.
      */
     int word_length (int anfang, int ende, int length) {
        if ( ende == anfang ) return 0;
        if (ende > anfang ) {
            return (ende - anfang);
        } else {
            return length - anfang + ende;
        }
    }

    public void setVerbose () {
	verbose=1;
    }

    public void setVerbose (int i) {
	verbose = i;
    }

    public static void main (String args[]) throws IOException {
	WGD lwgd=new WGD( "demo/ja.wav", 8000);
	lwgd.setVerbose();
        if (lwgd.isUtt(120000.0f)) {
	    lwgd.saveUtt ("wgdTest.wav");
	} else {
	    System.out.println("Timeout");
	}
	System.exit(0);
    }
}
