/**
 * Reads a byte array one bit at a time, most significant bit first, and returns zeros once every
 * byte is used up; the array must not be empty.
 */
class BitReader {

	byte[] data;

	int byteIndex = 0;

	int bitIndex = 0;

	byte currentByte = 0;

	BitReader(byte[] dataIn) {
		data = dataIn;
		currentByte = data[0];
	}

	int readBit() {
		int out = (currentByte >> 7) & 0x01;

		currentByte <<= 1;

		// account position in buffers
		if (bitIndex++ == 7) {
			byteIndex++;

			if (byteIndex > data.length - 1) {
				currentByte = 0; // fill zeros
			} else {
				currentByte = data[byteIndex];
				bitIndex = 0;
			}
		}

		return out;
	}
}
