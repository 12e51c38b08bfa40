/*
 * Frames a body behind a 20-byte header of five big-endian ints: a fixed marker, body size, type,
 * reserve and a checksum that encode computes from size, reserve and the hello id.
 */
package com.lanvenex.remotedevicehelp.sdk.model;

import java.nio.ByteBuffer;

public class IbPacket {

	private static final int IB_PACKET_HEADER_LENGTH = 20;

	private static final int IB_PACKET_MAGIC_NUMBER = 0x11228899;
	private byte[] mBody = new byte[0];
	private Header mHeader = new Header();
	private int mHelloId;

	public IbPacket(int type, int reserve, int did, byte[] body) {
		mHeader.size = body.length;
		mHeader.checkSum = 0;
		mHeader.reserve = reserve;
		mHeader.type = type;
		mBody = body;
		mHelloId = did;
	}

	public ByteBuffer encode() {
		ByteBuffer buffer = ByteBuffer.allocate(getHeaderLength() + mBody.length);
		buffer.putInt(this.getMaginNumber());
		buffer.putInt(this.mHeader.size);
		buffer.putInt(this.mHeader.type);
		buffer.putInt(this.mHeader.reserve);
		// Example: size 10, reserve 0 and id 3 give 10 ^ 3 = 9; the sum wraps on int overflow.
		this.mHeader.checkSum = (this.mHeader.size + this.mHeader.reserve) ^ mHelloId;
		buffer.putInt(this.mHeader.checkSum);
		buffer.put(mBody);
		// The buffer comes back full with its position at the end, so readers must flip or rewind
		// it first.
		return buffer;
	}

	public byte[] getBody() {
		return mBody;
	}

	public int getBodyLength() {
		return mHeader.size;
	}

	public int getType() {
		return mHeader.type;
	}

	public int getHeaderLength() {
		return IB_PACKET_HEADER_LENGTH;
	}

	public int getMaginNumber() {
		return IB_PACKET_MAGIC_NUMBER;
	}

	private class Header {
		int size;
		int type;
		int reserve;
		int checkSum;
	}

}
