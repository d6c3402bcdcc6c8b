/*
 * Walks a JPEG's marker segments, within byteSize bytes, to the first APP1 block headed "Exif". It
 * then reads the orientation tag from that block's first TIFF IFD and maps the values 3, 6 and 8
 * to 180, 90 and 270 degrees. A bad header, truncated data, a scan or end marker reached first, or
 * a missing tag gives 0. Reader enforces the byte limit by throwing IOException, which
 * getOrientation turns into 0.
 */
package com.android.ex.photo.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the AOSP photo viewer's (com.android.ex.photo) Exif reader: the rotation that a
 * JPEG's EXIF orientation tag asks for.
 */
public final class Exif {
    private static final int TAG_ORIENTATION = 0x0112;

    private Exif() {
    }

    /**
     * Reads the JPEG from in (at most byteSize bytes; -1 when unknown) up to its EXIF block and
     * returns the clockwise rotation in degrees: 0, 90, 180 or 270. Anything else gives 0.
     */
    public static int getOrientation(InputStream in, long byteSize) {
        if (in == null) {
            return 0;
        }
        try {
            Reader reader = new Reader(in, byteSize < 0 ? Long.MAX_VALUE : byteSize);
            if (reader.readByte() != 0xFF || reader.readByte() != 0xD8) {
                return 0;
            }
            while (true) {
                int marker = reader.readByte();
                if (marker != 0xFF) {
                    return 0;
                }
                while (marker == 0xFF) {
                    marker = reader.readByte();
                }
                // Start of scan or end of image: no metadata follows.
                if (marker == 0xDA || marker == 0xD9) {
                    return 0;
                }
                int length = (reader.readByte() << 8 | reader.readByte()) - 2;
                if (length < 0) {
                    return 0;
                }
                if (marker != 0xE1) {
                    reader.skip(length);
                    continue;
                }
                byte[] block = new byte[length];
                reader.readFully(block);
                if (length >= 14 && block[0] == 'E' && block[1] == 'x' && block[2] == 'i' && block[3] == 'f'
                        && block[4] == 0 && block[5] == 0) {
                    return toDegrees(readOrientation(block, 6));
                }
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The orientation value from the first IFD of the TIFF data at base, or 0. */
    private static int readOrientation(byte[] data, int base) {
        boolean little;
        if (data[base] == 'I' && data[base + 1] == 'I') {
            little = true;
        } else if (data[base] == 'M' && data[base + 1] == 'M') {
            little = false;
        } else {
            return 0;
        }
        if (readInt(data, base + 2, 2, little) != 42) {
            return 0;
        }
        long ifd = readInt(data, base + 4, 4, little);
        if (ifd < 8 || base + ifd + 2 > data.length) {
            return 0;
        }
        int offset = (int) (base + ifd);
        int count = (int) readInt(data, offset, 2, little);
        offset += 2;
        for (int i = 0; i < count && offset + 12 <= data.length; i++, offset += 12) {
            if (readInt(data, offset, 2, little) == TAG_ORIENTATION) {
                return (int) readInt(data, offset + 8, 2, little);
            }
        }
        return 0;
    }

    private static long readInt(byte[] data, int offset, int size, boolean little) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            int b = data[offset + (little ? size - 1 - i : i)] & 0xFF;
            value = value << 8 | b;
        }
        return value;
    }

    private static int toDegrees(int orientation) {
        switch (orientation) {
            case 3:
                return 180;
            case 6:
                return 90;
            case 8:
                return 270;
            default:
                return 0;
        }
    }

    /** Reads bytes without passing the given limit. */
    private static class Reader {
        private final InputStream in;
        private long left;

        Reader(InputStream in, long limit) {
            this.in = in;
            this.left = limit;
        }

        int readByte() throws IOException {
            if (left <= 0) {
                throw new IOException("end of data");
            }
            int b = in.read();
            if (b < 0) {
                throw new IOException("end of data");
            }
            left--;
            return b;
        }

        void readFully(byte[] buffer) throws IOException {
            if (buffer.length > left) {
                throw new IOException("end of data");
            }
            int done = 0;
            while (done < buffer.length) {
                int n = in.read(buffer, done, buffer.length - done);
                if (n < 0) {
                    throw new IOException("end of data");
                }
                done += n;
            }
            left -= buffer.length;
        }

        void skip(long count) throws IOException {
            if (count > left) {
                throw new IOException("end of data");
            }
            long done = 0;
            while (done < count) {
                long n = in.skip(count - done);
                if (n <= 0) {
                    if (in.read() < 0) {
                        throw new IOException("end of data");
                    }
                    n = 1;
                }
                done += n;
            }
            left -= count;
        }
    }
}
