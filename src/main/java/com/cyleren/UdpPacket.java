/*
 * Holds the fields of a UDP test packet. A packet is either built empty for a given payload length
 * or parsed from a received buffer, whose fixed header the parsing constructor reads starting at
 * offset 0. toString prints every field.
 */
package com.cyleren;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

public final class UdpPacket {
    //region Static Fields
    public static final Random random = new Random();
    //endregion

    //region Fields
    public int sequenceNumber;
    public int echoSequenceNumber;
    public long elapsedSendTimeMicroseconds;
    public long elapsedReceivedTimeMicroseconds;
    public long sendTime;
    public byte[] testId;
    public final int payloadLength;
    public int echoFactor = 1;
    //endregion

    //region Constructors
    public UdpPacket(int payloadLength) {
        this.testId = new byte[4];
        this.payloadLength = payloadLength;
    }

    public UdpPacket(ByteBuffer bytes) {
        this.testId = new byte[4];

        // Uses capacity rather than limit, so the full backing size counts even when fewer bytes
        // were received.
        payloadLength = bytes.capacity();

        // Header layout is a 4-byte id, two shorts, two longs and one byte, 25 bytes in all, read
        // in the buffer's byte order; a shorter buffer throws BufferUnderflowException. The
        // received time is not read here and stays 0.
        bytes.position(0);
        bytes.get(testId);

        // Shorts are sign-extended, so 0xFFFF becomes -1.
        sequenceNumber = bytes.getShort();
        echoSequenceNumber = bytes.getShort();
        elapsedSendTimeMicroseconds = bytes.getLong();
        sendTime = bytes.getLong();
        // The byte is signed, so 0x80 becomes -128; this read overwrites the default of 1.
        echoFactor = bytes.get();
    }
    //endregion

    @Override
    public String toString() {
        return "UdpPacketPayload {"
                + "mPayloadLength=" + payloadLength + ", "
                + "mEchoFactor=" + echoFactor + ", "
                + "mSequenceNumber=" + sequenceNumber + ", "
                + "mEchoSequenceNumber=" + echoSequenceNumber + ", "
                + "mElapsedSendTimeMicroseconds=" + elapsedSendTimeMicroseconds + ", "
                + "mElapsedReceivedTimeMicroseconds=" + elapsedReceivedTimeMicroseconds + ", "
                + "mSendTime=" + sendTime + ", "
                + "mTestId=" + Arrays.toString(testId) + "}";
    }
}
