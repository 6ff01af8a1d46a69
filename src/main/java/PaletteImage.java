import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Changes palette entries of an indexed PNG held in memory and rebuilds the
 * image. The PLTE chunk is located by its type bytes; the four bytes before
 * it hold the chunk length, and the chunk's CRC follows the palette data.
 */
public final class PaletteImage {
    private byte[] data;
    private int paletteOffset;
    private int paletteSize;
    /**
     * True while no palette change is pending; setPaletteColor clears it, and toImage recomputes
     * the checksum only then.
     */
    private boolean dirty;
    
    /**
     * Offset at which the search for the PLTE chunk begins: the first chunk
     * type after the signature and the IHDR chunk.
     */
    private static int searchStart = 37;
    
    /**
     * Size of the buffer used when reading the resource.
     */
    private static int bufferSize = 1024;
    
    /** CRC-32 lookup table, built on first use. */
    private static int[] crcTable = null;
    
    public PaletteImage (String resource) {
    	this.dirty = true;
    	try {
    		// On failure data is not set and findPalette is skipped.
    		this.data = readAll(ResourceLoader.getResourceAsStream(resource));
    	} catch (Exception e) {
    		e.printStackTrace();
    		return;
    	}
    	findPalette();
    }
    
    private final void findPalette() {
    	// 37 = 8 signature + 4 length + 4 type + 13 IHDR data + 4 CRC + 4 next length.
    	for (int i = searchStart; i < this.data.length - 4; i++) {
    		if (((char) this.data[i]) == 'P'
    		&& ((char) this.data[i + 1]) == 'L'
    		&& ((char) this.data[i + 2]) == 'T'
    		&& ((char) this.data[i + 3]) == 'E') {
    			this.paletteOffset = i + 4;
    			// The big-endian chunk length divided by 3 gives the entry count, e.g. 768 gives
    			// 256. If no PLTE is found, paletteSize stays 0 and every index is rejected.
    			this.paletteSize = (((this.data[i - 4] & 0xff) << 24) 
    					+ ((this.data[i - 3] & 0xff) << 16) 
    					+ ((this.data[i - 2] & 0xff) << 8) 
    					+ (this.data[i - 1] & 0xff))
    					/ 3;
    			return;
    		}
    	}
    }
    
    public final void setPaletteColor (int index, int[] color) {
    	if (index > this.paletteSize - 1 || index < 0) {
    		return;
    	}
    	
    	// Only the low 8 bits of each component are stored.
    	this.data[this.paletteOffset + (index * 3)] = (byte) color[0];
    	this.data[this.paletteOffset + (index * 3) + 1] = (byte) color[1];
    	this.data[this.paletteOffset + (index * 3) + 2] = (byte) color[2];
    	this.dirty = false;
    }
    
    public final int findPaletteIndex (int[] color) {
    	int offset = this.paletteOffset;
    	for (int i = 0; i < this.paletteSize; i++) {
    		// Masks the signed bytes so they compare with components in 0 to 255; the first match
    		// wins.
    		if ((this.data[offset] & 0xff) == color[0]
    		&& (this.data[offset + 1] & 0xff) == color[1]
    		&& (this.data[offset + 2] & 0xff) == color[2]) {
    			return i;
    		}
    		offset += 3;
    	}
    	return -1;
    }
    
    /**
     * Rewrites the four checksum bytes of the PLTE chunk if the palette
     * was changed, then creates the image.
     */
    public final Image toImage() {
    	if (!this.dirty) {
    		// CRC-32 over the chunk type and the palette data
    		byte[] buf = this.data;
    		// The CRC covers the chunk type and data but not the length field.
    		int start = this.paletteOffset - 4;
    		int length = (this.paletteSize * 3) + 4;
    		int crc = 0xffffffff;
        	if (PaletteImage.crcTable == null) {
        		PaletteImage.crcTable = new int[256];
        		for (int n = 0; n < 256; n++) {
        			int c = n;
        			for (int k = 0; k < 8; k++) {
        				// Reflected CRC-32 polynomial, as PNG uses.
        				c = ((c & 1) > 0) ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
        			}
        			PaletteImage.crcTable[n] = c;
        		}
        	}
        	for (int n = start; n < start + length; n++) {
        		crc = PaletteImage.crcTable[(crc ^ buf[n]) & 0xff] ^ (crc >>> 8);
        	}
        	
        	// Update four bytes after and including paletteOffset + (paletteSize * 3)
        	crc = crc ^ 0xffffffff;
        	
        	int dest = this.paletteOffset + (this.paletteSize * 3);
        	
        	// Stored big-endian, as PNG requires.
        	this.data[dest] = (byte) (crc >> 24);
        	this.data[dest + 1] = (byte) ((crc >> 16) & 0xff);
        	this.data[dest + 2] = (byte) ((crc >> 8) & 0xff);
        	this.data[dest + 3] = (byte) ((crc) & 0xff);
        	
        	this.dirty = true;
    	}
    	return Image.createImage(this.data, 0, this.data.length);
    }
    
    /**
     * Reads the whole stream into a byte array and closes it.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] buf = new byte[bufferSize];
        int bytesRead;
        do {
            bytesRead = readChunk(in, buf, bufferSize);
            buffer.write(buf, 0, bytesRead);
        } while (bytesRead >= bufferSize);
        in.close();
        return buffer.toByteArray();
    }
    
    /**
     * Fills the buffer with up to count bytes, stopping early at the end
     * of the stream; exceptions are suppressed.
     */
    private static int readChunk(InputStream in, byte[] buf, int count) {
        int totalBytesRead = 0;
        try {
            while (totalBytesRead < count) {
                int bytesRead = in.read(buf, totalBytesRead, count - totalBytesRead);
                // read returns -1 at the end of the stream.
                if (bytesRead < 0) {
                    break;
                }
                totalBytesRead += bytesRead;
            }
        } catch (Exception e) {
        } 
        return totalBytesRead;
    }
        
}
