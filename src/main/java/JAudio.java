/*
 * Delivers 16-bit signed little-endian mono samples in blocks of WGD.BUFFSIZE, taken either from
 * the default capture line or from a wave file that Utterance reads whole. The constructor picks
 * the source: the file constructor fills fileSamples, and readSamples serves from that array
 * whenever it is set. Otherwise readSamples reads the capture line, which startRecording opens and
 * starts and stopRecording closes. writeSamplesFile saves samples as a wave file at the format's
 * rate.
 */
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

/** 16 bit mono samples from the default capture device, or from an audio file */
class JAudio {
    AudioFormat format;
    TargetDataLine line = null;
    short[] fileSamples = null;
    int filePos = 0;

    JAudio(int sampleRate) {
	// Signed 16-bit, one channel, bigEndian false: each sample is two bytes with the low byte
	// first, which the byte join in readSamples relies on.
	format = new AudioFormat(sampleRate, 16, 1, true, false);
	try {
	    // Only looks the line up; if that fails, line stays null, startRecording then does nothing
	    // and readSamples throws.
	    line = AudioSystem.getTargetDataLine(format);
	} catch (Exception e) {
	    System.out.println("No audio capture device: " + e);
	}
    }

    JAudio(String fileName, int sampleRate) {
	format = new AudioFormat(sampleRate, 16, 1, true, false);
	Utterance u = new Utterance();
	try {
	    u.readWave(fileName);
	    fileSamples = u.wave;
	} catch (IOException e) {
	    System.out.println("Can not read " + fileName);
	    // An empty array still marks file mode, so readSamples returns null at once instead of
	    // turning to the capture line.
	    fileSamples = new short[0];
	}
    }

    void startRecording() throws IOException {
	if (line == null) return;
	try {
	    line.open(format);
	} catch (Exception e) {
	    throw new IOException("Can not open audio capture device: " + e);
	}
	line.start();
    }

    void stopRecording() {
	if (line != null) line.close();
    }

    /** the next WGD.BUFFSIZE samples, null after the last one of a file */
    short[] readSamples() throws IOException {
	short[] s;
	if (fileSamples != null) {
	    if (filePos >= fileSamples.length) return null;
	    // The last block of a file may be shorter: with a BUFFSIZE of 1024, a file of 2500 samples
	    // gives blocks of 1024, 1024 and 452.
	    s = new short[Math.min(WGD.BUFFSIZE, fileSamples.length - filePos)];
	    System.arraycopy(fileSamples, filePos, s, 0, s.length);
	    filePos += s.length;
	    return s;
	}
	if (line == null) throw new IOException("No audio capture device");
	byte[] b = new byte[2 * WGD.BUFFSIZE];
	// read may return fewer bytes than asked for, so the loop keeps reading until all 2 * BUFFSIZE
	// bytes are filled, blocking until the line has delivered them.
	for (int got = 0; got < b.length; )
	    got += line.read(b, got, b.length - got);
	s = new short[WGD.BUFFSIZE];
	for (int i = 0; i < s.length; i++)
	    s[i] = (short)((b[2*i+1] << 8) | (b[2*i] & 0xff));
	return s;
    }

    void writeSamplesFile(short[] samples, String fileName) throws IOException {
	Utterance u = new Utterance();
	// Taken from the format so that the file carries the rate the samples were captured or read
	// at.
	u.sampleRate = format.getSampleRate();
	u.InsertWave(samples);
	u.writeWave(fileName);
    }
}
