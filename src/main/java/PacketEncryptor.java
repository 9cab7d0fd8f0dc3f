/**
 * Lays out packets in a shared PacketBuffer: a 4-byte big-endian length at offset 0, a pad-count
 * byte at 4, a type byte at 5, ints from offset 6, and the body at 14. writeFrame moves a payload
 * to offset 14 and writes its type, header length and payload length. reserveHeader instead moves
 * pending data past a reserved header and padding aligned to 16. encryptBlock pads to a multiple
 * of blockSize, which must be a power of two for the mask, writes the header and passes the pad
 * region to the static cipher, which setCipher must set first. For example, writePos 21 with
 * blockSize 16 gives pad 11+16=27 and length 44.
 */
public class PacketEncryptor {
	private static Encryptor cipher = null;

	PacketBuffer packet;

	byte[] headerBytes = new byte[4];

	 static void setCipher(Encryptor cipher2) {
		cipher = cipher2;
	}

	public PacketEncryptor(PacketBuffer packet) {
		super();
		this.packet = packet;
	}

	public void rewindToBody() {
		packet.writePos = 5;
	}

	void encryptBlock(int blockSize) {
		int pos = packet.writePos;
		int pad = (-pos) & (blockSize - 1);
		if (pad < blockSize) {
			pad += blockSize;
		}

		int length = (pos + pad) - 4;

		headerBytes[0] = (byte) (length >>> 24);
		headerBytes[1] = (byte) (length >>> 16);
		headerBytes[2] = (byte) (length >>> 8);
		headerBytes[3] = (byte) length;

		// copy unencrypted header
		System.arraycopy(headerBytes, 0, packet.buf, 0, 4);

		packet.buf[4] = (byte) pad;

		synchronized (cipher) {
			cipher.write(packet.buf, packet.writePos, pad);
		}

		packet.skipWrite(pad);
	}

	int reserveHeader(int headerLength, int dataLength) {
		int pad = 5 + 9 + headerLength;
		pad = ((-pad) & 0xf);
		if (pad < 16) {
			pad += 16;
		}

		int newlength = 5 + 9 + headerLength + pad + dataLength;

		if (packet.buf.length < newlength + packet.writePos - 5 - 9 - headerLength) {
			byte[] newbytes = new byte[newlength + packet.writePos - 5 - 9 - headerLength];

			System.arraycopy(packet.buf, 0, newbytes, 0, packet.buf.length);
			packet.buf = newbytes;
		}

		// move data
		System.arraycopy(packet.buf, 5 + 9 + headerLength, packet.buf, newlength, packet.writePos - 5 - 9
				- headerLength);
		packet.writePos = 10; // leave room for one length and one type
		packet.putInt(headerLength);
		packet.writePos = 5 + 9 + headerLength;
		return newlength;
	}

	void writeFrame(byte type, int headerLength, int start, int length) {

		// move data
		System.arraycopy(packet.buf, start, packet.buf, 5 + 9, length);

		packet.buf[5] = type;
		packet.writePos = 6;
		packet.putInt(headerLength);
		packet.putInt(length);
		packet.writePos = 5 + 9 + length;
	}

	PacketBuffer getPacket() {
		return packet;
	}
}
