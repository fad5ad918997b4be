/*
 * Holds one AMF0 command for either direction. An incoming packet is made with the header
 * constructor and filled by readBody. An outgoing packet gets its name and id from the second
 * constructor, and its arguments are appended with the add methods before writeBody serializes
 * them. Arguments keep their insertion order and are written back in that same order, after the
 * name and id.
 */
package packets;

import amf.AmfErrorValue;
import amf.AmfNumber;
import amf.AmfString;
import amf.AmfValue;

import com.TelleVia.rtmp.io.RtmpChunkStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * AMF0 command message: command name, transaction id, then the command object and the
 * arguments. getArguments() holds the command object at index 0.
 */
public class InvokePacket extends RtmpPacket {

    private String commandName;
    private int transactionId;
    private final List<AmfValue> arguments = new ArrayList<>();

    public InvokePacket(PacketHeader header) {
        super(header);
    }

    public InvokePacket(String commandName, int transactionId, RtmpChunkStream chunkStream) {
        super(newHeader(COMMAND_CHUNK_STREAM, PacketHeader.PacketHeaderType.COMMAND_AMF0, chunkStream));
        this.commandName = commandName;
        this.transactionId = transactionId;
    }

    public String getCommandName() {
        return commandName;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public List<AmfValue> getArguments() {
        return arguments;
    }

    public void addData(AmfValue value) {
        arguments.add(value);
    }

    public void addNumber(double number) {
        arguments.add(new AmfNumber(number));
    }

    public void addString(String string) {
        arguments.add(new AmfString(string));
    }

    @Override
    public void readBody(InputStream in) throws IOException {
        // A name that is not an AmfString is kept as its String.valueOf form, and an id that is
        // not an AmfNumber becomes 0, so a malformed header never stops the read.
        AmfValue name = AmfValue.read(in);
        commandName = name instanceof AmfString ? ((AmfString) name).getValue() : String.valueOf(name);
        AmfValue id = AmfValue.read(in);
        transactionId = id instanceof AmfNumber ? (int) ((AmfNumber) id).getValue() : 0;
        // Values are read while the stream reports bytes available. An AmfErrorValue is still
        // added to the list, then ends the loop, so it is always the last argument.
        while (in.available() > 0) {
            AmfValue value = AmfValue.read(in);
            arguments.add(value);
            if (value instanceof AmfErrorValue) {
                break;
            }
        }
    }

    @Override
    protected void writeBody(OutputStream out) throws IOException {
        // The int transaction id is written as an AmfNumber, which is how readBody reads it back.
        new AmfString(commandName).write(out);
        new AmfNumber(transactionId).write(out);
        for (AmfValue value : arguments) {
            value.write(out);
        }
    }

    @Override
    public String toString() {
        return "InvokePacket[" + commandName + ", " + transactionId + ", " + arguments + "]";
    }
}
