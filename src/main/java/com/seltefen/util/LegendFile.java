package com.seltefen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class LegendFile {
    private ArrayList<Bitmap> bitmaps;
    private int flags;
    private Section index;
    private String title;

    public LegendFile() {
        bitmaps = new ArrayList<>();
        // This default stands until load reads the file's own flags.
        flags = 3;
        // Root of the section tree, and load adds each stored section as a child.
        index = new Section(this, null);
    }

    public Bitmap getBitmap(int index) {
        return bitmaps.get(index);
    }

    public Section getIndex() {
        return index;
    }

    public boolean load(MediaFile legendFile) throws IOException {
        // Open the file.
        FileInputStream fiss = null;
        boolean result = false;
        try {
            assert(legendFile.file != null);
            fiss = new FileInputStream(legendFile.file);
            FileChannel channel = fiss.getChannel();

            // Read header
            String headerId = "LegendFileHeader";
            // The tag is matched at the start of these 20 bytes, and the version int is taken from
            // the rest of the same buffer.
            ByteBuffer byteBuffer = DisplayUtils.readLeBuffer(channel, 20);
            if (!DisplayUtils.matchesAsciiTag(headerId, byteBuffer)) {
                fiss.close();
                return false;
            }

            // Check version; other versions are skipped but still count as loaded.
            int ver = byteBuffer.getInt();
            Ipv4Address version = new Ipv4Address(ver);
            // The version int is compared as four octets against 1.0.0.0.
            if (!version.equals(Ipv4Address.fromOctets(1, 0, 0, 0))) {
                fiss.close();
                return true;
            }

            // Read flags
            ByteBuffer intByteBuffer = DisplayUtils.readLeBuffer(channel, Short.BYTES);
            flags = intByteBuffer.getShort() & 0x0000FFFF; // we read a short here, but it is an unsigned short.
            flags = convertFlags(flags);

            // read title
            title = ChannelReader.readString(channel);

            // read bitmaps.
            int imageCount = ChannelReader.readInt(channel);
            for (int i = 0; i < imageCount; ++i) {
                // Each image record has its int size 2 bytes in. The size is peeked, then the
                // position is reset so BitmapFactory decodes from the record start. Afterwards the
                // position is set to start plus size, so the next record is found however far the
                // decoder read ahead.
                long cursorPos = channel.position();
                channel.position(cursorPos + 2);
                long size = ChannelReader.readInt(channel);
                channel.position(cursorPos);

                Bitmap bitmap = BitmapFactory.decodeStream(fiss);
                channel.position(cursorPos + size);
                bitmaps.add(bitmap);
            }

            // Read Section index
            int sectionCount = ChannelReader.readInt(channel);
            for (int i = 0; i < sectionCount; ++i) {
                // Sections read through the stream, which shares its position with the channel.
                index.addChild().load(fiss);
            }

            result = true;
            fiss.close();
            fiss = null;
        } catch (IOException e) {
            e.printStackTrace();
            // Partly read images and sections are discarded, while the title and flags keep any
            // values already read.
            bitmaps.clear();
            index.clearChildren();
        }
        finally {
            // On success fiss was closed and set to null, so this close runs only on the early
            // returns and after an exception.
            if (null != fiss) fiss.close();
        }

        return result;
    }

    /**
     * Shifts each of stored bits 1 to 8 down one place and drops bit 0 and higher bits. For
     * example 0x0006 becomes 0x03.
     */
    private int convertFlags(int dkw2flags) {
        int flags = 0;

        if ((dkw2flags & 0x0002) != 0) flags |= 0x01;
        if ((dkw2flags & 0x0004) != 0) flags |= 0x02;
        if ((dkw2flags & 0x0008) != 0) flags |= 0x04;
        if ((dkw2flags & 0x0010) != 0) flags |= 0x08;
        if ((dkw2flags & 0x0020) != 0) flags |= 0x10;
        if ((dkw2flags & 0x0040) != 0) flags |= 0x20;
        if ((dkw2flags & 0x0080) != 0) flags |= 0x40;
        if ((dkw2flags & 0x0100) != 0) flags |= 0x80;

        return flags;
    }
}
