/*
 * Defines a protobuf-lite message holding two strings, field 1 and field 2, each encoded as a
 * length-delimited wire field. fromBytes hands the bytes to the library's parseFrom, which reaches
 * dynamicMethod's MERGE_FROM_STREAM case to fill a fresh instance tag by tag. writeTo and
 * getSerializedSize go the other way and skip empty strings, so an empty field is absent on the
 * wire and reads back as the constructor's empty default. The shared DEFAULT_INSTANCE seeds both
 * the parser and the Builder.
 */
package app.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class ShortProto {

    public interface ShortMessageOrBuilder extends
            MessageLiteOrBuilder {
    }

    public static final class ShortMessage extends
            GeneratedMessageLite<
                    ShortMessage, ShortMessage.Builder> implements
            ShortMessageOrBuilder {
        private ShortMessage() {
            // Fields start as empty strings, never null, which lets writeTo and the size code call
            // isEmpty without a null check.
            firstValue_ = "";
            secondValue_ = "";
        }

        private String firstValue_;

        public String getFirstValue() {
            return firstValue_;
        }


        private String secondValue_;

        public String getSecondValue() {
            return secondValue_;
        }


        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Empty values are left out entirely, so an all-empty message serializes to zero
            // bytes.
            if (!firstValue_.isEmpty()) {
                output.writeString(1, getFirstValue());
            }
            if (!secondValue_.isEmpty()) {
                output.writeString(2, getSecondValue());
            }
        }

        @Override
        public int getSerializedSize() {
            // memoizedSerializedSize holds -1 until the first computation; later calls return the
            // cached value.
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (!firstValue_.isEmpty()) {
                // For example, a first value of "abc" adds 5 bytes: one tag byte, one length byte
                // and three UTF-8 bytes.
                size += CodedOutputStream
                        .computeStringSize(1, getFirstValue());
            }
            if (!secondValue_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getSecondValue());
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Throws InvalidProtocolBufferException on malformed input, such as truncated data or a
         * string field that is not valid UTF-8.
         */
        public static ShortMessage fromBytes(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        @Override
        protected final Object dynamicMethod(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new ShortMessage();
                }
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    // Strings need no freezing, so making the message immutable has nothing to do
                    // here.
                    return null;
                }
                case NEW_BUILDER: {
                    return new ShortMessage.Builder();
                }
                case VISIT: {
                    GeneratedMessageLite.Visitor visitor =
                            (GeneratedMessageLite.Visitor) arg0;
                    ShortMessage other = (ShortMessage) arg1;
                    // The visitor gets both values plus a has-value flag for each side, meaning
                    // non-empty, and its return value replaces this field.
                    firstValue_ = visitor.visitString(
                            !firstValue_.isEmpty(),
                            firstValue_,
                            !other.firstValue_.isEmpty(),
                            other.firstValue_);
                    secondValue_ = visitor.visitString(
                            !secondValue_.isEmpty(),
                            secondValue_,
                            !other.secondValue_.isEmpty(),
                            other.secondValue_);
                    GeneratedMessageLite.MergeFromVisitor mergeFromVisitor =
                            GeneratedMessageLite.MergeFromVisitor
                                    .INSTANCE;
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input =
                            (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry =
                            (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            // Tag 0 marks the end of input. Otherwise a tag is the field number
                            // times 8 plus the wire type, so 10 is field 1 with type 2 (1*8+2) and
                            // 18 is field 2.
                            int tag = input.readTag();
                            if (tag == 0) {
                                done = true;
                            } else {
                                switch (tag) {
                                    case 10: {

                                        // If a field appears twice, the later value overwrites the
                                        // earlier one, so the last occurrence wins.
                                        firstValue_ = input.readStringRequireUtf8();
                                        break;
                                    }
                                    case 18: {

                                        secondValue_ = input.readStringRequireUtf8();
                                        break;
                                    }
                                    default: {
                                        // Unknown fields are skipped and dropped; skipField
                                        // returns false on an end-group tag, which also stops the
                                        // loop.
                                        if (!input.skipField(tag)) {
                                            done = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Parse errors leave this method as an unchecked exception that
                            // carries the partly filled message.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        } finally {
                        }
                    }
                }
                // After the read loop ends, control falls through into this case, so a finished
                // stream merge returns the default instance.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // The volatile field and the second check under the lock ensure that only one
                    // parser is built and that other threads see it fully constructed.
                    if (PARSER == null) {    synchronized (ShortMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser(
                                    DEFAULT_INSTANCE);
                        }
                    }
                    }
                    return PARSER;
                }
            }
            throw new UnsupportedOperationException();
        }


        private static volatile Parser<ShortMessage> PARSER;

        private static final ShortMessage DEFAULT_INSTANCE;

        static {
            DEFAULT_INSTANCE = new ShortMessage();
            // makeImmutable freezes the shared instance, so parsing and builders that start from
            // it cannot change it.
            DEFAULT_INSTANCE.makeImmutable();
        }


        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        ShortMessage, Builder>  implements
                ShortMessageOrBuilder {
            /**
             * A builder starts from the default instance, so all its fields begin empty.
             */
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
        }

    }

}
