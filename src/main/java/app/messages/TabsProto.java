/*
 * Defines a protobuf-lite message of five strings, fields 1 through 5, each encoded as a
 * length-delimited wire field. fromBytes passes the bytes to the library's parseFrom, which
 * creates a fresh instance and runs dynamicMethod's MERGE_FROM_STREAM case to fill it one tag at a
 * time. writeTo and getSerializedSize serialize in field order and omit empty strings. Because
 * empty values never reach the wire, an unset field and an empty one read back the same way, as
 * the constructor's empty default. DEFAULT_INSTANCE, built in the static block, backs both the
 * parser and the Builder.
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

public final class TabsProto {

    public interface RequestMessageOrBuilder extends
            MessageLiteOrBuilder {
    }

    public  static final class RequestMessage extends
            GeneratedMessageLite<
                    RequestMessage, RequestMessage.Builder> implements
            RequestMessageOrBuilder {
        private RequestMessage() {
            // All five fields start as empty strings, which the isEmpty checks in writeTo,
            // getSerializedSize and VISIT rely on.
            firstValue_ = "";
            secondValue_ = "";
            thirdValue_ = "";
            fourthValue_ = "";
            fifthValue_ = "";
        }
        private String firstValue_;

        public String getFirstValue() {
            return firstValue_;
        }


        private String secondValue_;

        public String getSecondValue() {
            return secondValue_;
        }


        private String thirdValue_;

        public String getThirdValue() {

            return thirdValue_;
        }


        private String fourthValue_;

        public String getFourthValue() {
            return fourthValue_;
        }

        private String fifthValue_;

        public String getFifthValue() {
            return fifthValue_;
        }


        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Fields are written in ascending number order, each only when non-empty; with only
            // fifthValue_ set, the output is that single field.
            if (!firstValue_.isEmpty()) {
                output.writeString(1, getFirstValue());
            }
            if (!secondValue_.isEmpty()) {
                output.writeString(2, getSecondValue());
            }
            if (!thirdValue_.isEmpty()) {
                output.writeString(3, getThirdValue());
            }
            if (!fourthValue_.isEmpty()) {
                output.writeString(4, getFourthValue());
            }
            if (!fifthValue_.isEmpty()) {
                output.writeString(5, getFifthValue());
            }
        }

        @Override
        public int getSerializedSize() {
            // A value of -1 means not yet computed; the first call caches the total in
            // memoizedSerializedSize for later calls.
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (!firstValue_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(1, getFirstValue());
            }
            if (!secondValue_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getSecondValue());
            }
            if (!thirdValue_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(3, getThirdValue());
            }
            if (!fourthValue_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(4, getFourthValue());
            }
            if (!fifthValue_.isEmpty()) {
                // For example, a first value of "ab" and a fifth value of "xyz" give
                // (1+1+2)+(1+1+3) = 9 bytes, each field counting a tag byte, a length byte and its
                // bytes.
                size += CodedOutputStream
                        .computeStringSize(5, getFifthValue());
            }
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Malformed input, such as truncated bytes or a string that is not valid UTF-8, surfaces
         * as InvalidProtocolBufferException.
         */
        public static RequestMessage fromBytes(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }

        @Override
        protected final Object dynamicMethod(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                // NEW_MUTABLE_INSTANCE gives the parser an empty target to merge into.
                case NEW_MUTABLE_INSTANCE: {
                    return new RequestMessage();
                }
                case IS_INITIALIZED: {
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    // String fields are already immutable, so there is nothing extra to freeze.
                    return null;
                }
                case NEW_BUILDER: {
                    return new RequestMessage.Builder();
                }
                case VISIT: {
                    GeneratedMessageLite.Visitor visitor =
                            (GeneratedMessageLite.Visitor) arg0;
                    RequestMessage other = (RequestMessage) arg1;
                    // For each field, the visitor receives this message's value and the other
                    // message's value, each paired with whether it is non-empty, and the visitor's
                    // result becomes this field's value.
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
                    thirdValue_ = visitor.visitString(
                            !thirdValue_.isEmpty(),
                            thirdValue_,
                            !other.thirdValue_.isEmpty(),
                            other.thirdValue_);
                    fourthValue_ = visitor.visitString(
                            !fourthValue_.isEmpty(),
                            fourthValue_,
                            !other.fourthValue_.isEmpty(),
                            other.fourthValue_);
                    fifthValue_ = visitor.visitString(
                            !fifthValue_.isEmpty(),
                            fifthValue_,
                            !other.fifthValue_.isEmpty(),
                            other.fifthValue_);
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
                            // readTag returns 0 at the end of input, which ends the loop.
                            int tag = input.readTag();
                            if (tag == 0) {
                                done = true;
                            } else {
                                switch (tag) {
                                    // A tag is the field number times 8 plus the wire type, which
                                    // is 2 for length-delimited data: 10, 18, 26, 34 and 42 are
                                    // fields 1 to 5.
                                    case 10: {

                                        firstValue_ = input.readStringRequireUtf8();
                                        break;
                                    }
                                    case 18: {

                                        secondValue_ = input.readStringRequireUtf8();
                                        break;
                                    }
                                    case 26: {

                                        // If a field appears twice in the input, the later value
                                        // replaces the earlier one.
                                        thirdValue_  = input.readStringRequireUtf8();
                                        break;
                                    }
                                    case 34: {

                                        fourthValue_  = input.readStringRequireUtf8();
                                        break;
                                    }
                                    case 42: {

                                        fifthValue_  = input.readStringRequireUtf8();
                                        break;
                                    }
                                    default: {
                                        // Unknown tags are skipped without being kept; a false
                                        // result, given for an end-group tag, stops reading.
                                        if (!input.skipField(tag)) {
                                            done = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Errors are rethrown unchecked, with the partly read message attached
                            // to the InvalidProtocolBufferException.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(
                                    new InvalidProtocolBufferException(
                                            e.getMessage()).setUnfinishedMessage(this));
                        } finally {
                        }
                    }
                }
                // The MERGE_FROM_STREAM case has no return of its own, so when its loop ends,
                // control falls into this case and returns the default instance.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // The first check avoids locking once the parser exists. The second check,
                    // under the class lock, stops two threads from each building one, and volatile
                    // makes the finished parser visible to all threads.
                    if (PARSER == null) {    synchronized (RequestMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser(
                                    DEFAULT_INSTANCE);
                        }
                    }
                    }
                    return PARSER;
                }
            }
            // Any operation code not handled above ends here.
            throw new UnsupportedOperationException();
        }


        private static volatile Parser<RequestMessage> PARSER;

        private static final RequestMessage DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new RequestMessage();
            // Freezing the shared default instance stops parsers and builders seeded from it from
            // altering it.
            DEFAULT_INSTANCE.makeImmutable();
        }


        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        RequestMessage, Builder> implements
                RequestMessageOrBuilder {
            private Builder() {
                // The builder is seeded with the default instance, so every field starts empty.
                super(DEFAULT_INSTANCE);
            }
        }

    }

}
