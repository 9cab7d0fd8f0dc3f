/*
 * Declares how a packet's header and its body are decoded from a byte range, each into an array of
 * objects or an IOException.
 */
import java.io.IOException;

/**
 * Decodes packet headers and bodies.
 */
interface PacketDecoder {

    public Object[] decodeHeader(short header, byte[] body, int offset,
                    int length) throws IOException;

    public Object[] decodeBody(short header, byte[] body, int offset,
                    int length) throws IOException;

}
