/*
 * Reads length-prefixed strings and plain ints from a FileChannel. Each read advances the
 * channel's position, because both go through DisplayUtils.readLeBuffer and then take getInt from
 * the returned buffer.
 */
package com.seltefen.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class ChannelReader {

    public static String readString(FileChannel channel) throws IOException {
        ByteBuffer lengthBuffer = DisplayUtils.readLeBuffer(channel, Integer.BYTES);
        int stringLength = lengthBuffer.getInt();
        // The length is rejected before any buffer of that size is requested if it is negative or
        // larger than the bytes left in the file.
        if (stringLength < 0 || stringLength > channel.size() - channel.position()) {
            throw new IOException("Invalid string length: " + stringLength);
        }
        ByteBuffer stringBuffer = DisplayUtils.readLeBuffer(channel, stringLength);
        return DisplayUtils.readLatin1(stringBuffer, stringLength);
    }

    public static int readInt(FileChannel channel) throws IOException {
        ByteBuffer intBuffer = DisplayUtils.readLeBuffer(channel, Integer.BYTES);
        return intBuffer.getInt();
    }

}
