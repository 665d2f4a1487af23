package com.google.android.icing.proto;

import com.google.android.icing.protobuf.AbstractMessageLite;
import com.google.android.icing.protobuf.ByteString;
import com.google.android.icing.protobuf.CodedInputStream;
import com.google.android.icing.protobuf.ExtensionRegistryLite;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.Internal;
import com.google.android.icing.protobuf.InvalidProtocolBufferException;
import com.google.android.icing.protobuf.MessageLiteOrBuilder;
import com.google.android.icing.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

import unnamed.UnsupportedOps;

public final class SuggestionResponse extends GeneratedMessageLite<SuggestionResponse, SuggestionResponse.Builder> implements SuggestionResponseOrBuilder {
    public static final int STATUS_FIELD_NUMBER = 1;
    public static final int SUGGESTIONS_FIELD_NUMBER = 2;
    private static final SuggestionResponse DEFAULT_INSTANCE;
    private static volatile Parser<SuggestionResponse> PARSER;
    private int bitField0_;
    private StatusProto status_;
    private Internal.ProtobufList<Suggestion> suggestions_ = emptyProtobufList();

    private SuggestionResponse() {
    }

    public static final class Suggestion extends GeneratedMessageLite<Suggestion, Suggestion.Builder> implements SuggestionOrBuilder {
        public static final int QUERY_FIELD_NUMBER = 1;
        private static final Suggestion DEFAULT_INSTANCE;
        private static volatile Parser<Suggestion> PARSER;
        private int bitField0_;
        private String query_ = "";

        private Suggestion() {
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Suggestion, Builder> implements SuggestionOrBuilder {
            private Builder() {
                super(Suggestion.DEFAULT_INSTANCE);
            }

            @Override // com.google.android.icing.proto.SuggestionResponse.SuggestionOrBuilder
            public boolean hasQuery() {
                return ((Suggestion) this.instance).hasQuery();
            }

            @Override // com.google.android.icing.proto.SuggestionResponse.SuggestionOrBuilder
            public String getQuery() {
                return ((Suggestion) this.instance).getQuery();
            }

            @Override // com.google.android.icing.proto.SuggestionResponse.SuggestionOrBuilder
            public ByteString getQueryBytes() {
                return ((Suggestion) this.instance).getQueryBytes();
            }

            public Builder setQuery(String value) {
                copyOnWrite();
                ((Suggestion) this.instance).setQuery(value);
                return this;
            }

            public Builder clearQuery() {
                copyOnWrite();
                ((Suggestion) this.instance).clearQuery();
                return this;
            }

            public Builder setQueryBytes(ByteString value) {
                copyOnWrite();
                ((Suggestion) this.instance).setQueryBytes(value);
                return this;
            }
        }

        @Override // com.google.android.icing.proto.SuggestionResponse.SuggestionOrBuilder
        public boolean hasQuery() {
            return (this.bitField0_ & 1) != 0;
        }

        @Override // com.google.android.icing.proto.SuggestionResponse.SuggestionOrBuilder
        public String getQuery() {
            return this.query_;
        }

        @Override // com.google.android.icing.proto.SuggestionResponse.SuggestionOrBuilder
        public ByteString getQueryBytes() {
            return ByteString.copyFromUtf8(this.query_);
        }

        private void setQuery(String value) {
            value.getClass();
            this.bitField0_ |= 1;
            this.query_ = value;
        }

        private void clearQuery() {
            this.bitField0_ &= -2;
            this.query_ = getDefaultInstance().getQuery();
        }

        private void setQueryBytes(ByteString value) {
            this.query_ = value.toStringUtf8();
            this.bitField0_ |= 1;
        }

        public static Suggestion parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (Suggestion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Suggestion parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (Suggestion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Suggestion parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return (Suggestion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Suggestion parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (Suggestion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Suggestion parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (Suggestion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Suggestion parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (Suggestion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Suggestion parseFrom(InputStream input) throws IOException {
            return (Suggestion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static Suggestion parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (Suggestion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Suggestion parseDelimitedFrom(InputStream input) throws IOException {
            return (Suggestion) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static Suggestion parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (Suggestion) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Suggestion parseFrom(CodedInputStream input) throws IOException {
            return (Suggestion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static Suggestion parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (Suggestion) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(Suggestion prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        @Override // com.google.android.icing.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new Suggestion();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    // Encoded field layout read by the protobuf lite runtime.
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0001\0\u0001\u0001\u0001\u0001\0\0\0\u0001\u1008\0", new Object[]{"bitField0_", "query_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<Suggestion> parser = PARSER;
                    if (parser == null) {
                        synchronized (Suggestion.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    UnsupportedOps.unsupportedOperation();
                    return null;
            }
        }

        static {
            Suggestion defaultInstance = new Suggestion();
            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(Suggestion.class, defaultInstance);
        }

        public static Suggestion getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<Suggestion> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public interface SuggestionOrBuilder extends MessageLiteOrBuilder {
        String getQuery();

        ByteString getQueryBytes();

        boolean hasQuery();
    }

    @Override // com.google.android.icing.proto.SuggestionResponseOrBuilder
    public boolean hasStatus() {
        return (this.bitField0_ & 1) != 0;
    }

    @Override // com.google.android.icing.proto.SuggestionResponseOrBuilder
    public StatusProto getStatus() {
        StatusProto statusProto = this.status_;
        return statusProto == null ? StatusProto.getDefaultInstance() : statusProto;
    }

    private void setStatus(StatusProto value) {
        value.getClass();
        this.status_ = value;
        this.bitField0_ |= 1;
    }

    private void mergeStatus(StatusProto value) {
        value.getClass();
        StatusProto statusProto = this.status_;
        if (statusProto == null || statusProto == StatusProto.getDefaultInstance()) {
            this.status_ = value;
        } else {
            this.status_ = StatusProto.newBuilder(this.status_).mergeFrom(value).buildPartial();
        }
        this.bitField0_ |= 1;
    }

    private void clearStatus() {
        this.status_ = null;
        this.bitField0_ &= -2;
    }

    @Override // com.google.android.icing.proto.SuggestionResponseOrBuilder
    public List<Suggestion> getSuggestionsList() {
        return this.suggestions_;
    }

    public List<? extends SuggestionOrBuilder> getSuggestionsOrBuilderList() {
        return this.suggestions_;
    }

    @Override // com.google.android.icing.proto.SuggestionResponseOrBuilder
    public int getSuggestionsCount() {
        return this.suggestions_.size();
    }

    @Override // com.google.android.icing.proto.SuggestionResponseOrBuilder
    public Suggestion getSuggestions(int index) {
        return this.suggestions_.get(index);
    }

    public SuggestionOrBuilder getSuggestionsOrBuilder(int index) {
        return this.suggestions_.get(index);
    }

    private void ensureSuggestionsIsMutable() {
        Internal.ProtobufList<Suggestion> tmp = this.suggestions_;
        if (!tmp.isModifiable()) {
            this.suggestions_ = GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void setSuggestions(int index, Suggestion value) {
        value.getClass();
        ensureSuggestionsIsMutable();
        this.suggestions_.set(index, value);
    }

    private void addSuggestions(Suggestion value) {
        value.getClass();
        ensureSuggestionsIsMutable();
        this.suggestions_.add(value);
    }

    private void addSuggestions(int index, Suggestion value) {
        value.getClass();
        ensureSuggestionsIsMutable();
        this.suggestions_.add(index, value);
    }

    private void addAllSuggestions(Iterable<? extends Suggestion> values) {
        ensureSuggestionsIsMutable();
        AbstractMessageLite.addAll(values, this.suggestions_);
    }

    private void clearSuggestions() {
        this.suggestions_ = emptyProtobufList();
    }

    private void removeSuggestions(int index) {
        ensureSuggestionsIsMutable();
        this.suggestions_.remove(index);
    }

    public static SuggestionResponse parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return (SuggestionResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static SuggestionResponse parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (SuggestionResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static SuggestionResponse parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return (SuggestionResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static SuggestionResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (SuggestionResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static SuggestionResponse parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return (SuggestionResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static SuggestionResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return (SuggestionResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static SuggestionResponse parseFrom(InputStream input) throws IOException {
        return (SuggestionResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static SuggestionResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (SuggestionResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static SuggestionResponse parseDelimitedFrom(InputStream input) throws IOException {
        return (SuggestionResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static SuggestionResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (SuggestionResponse) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static SuggestionResponse parseFrom(CodedInputStream input) throws IOException {
        return (SuggestionResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static SuggestionResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return (SuggestionResponse) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(SuggestionResponse prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<SuggestionResponse, Builder> implements SuggestionResponseOrBuilder {
        private Builder() {
            super(SuggestionResponse.DEFAULT_INSTANCE);
        }

        @Override // com.google.android.icing.proto.SuggestionResponseOrBuilder
        public boolean hasStatus() {
            return ((SuggestionResponse) this.instance).hasStatus();
        }

        @Override // com.google.android.icing.proto.SuggestionResponseOrBuilder
        public StatusProto getStatus() {
            return ((SuggestionResponse) this.instance).getStatus();
        }

        public Builder setStatus(StatusProto value) {
            copyOnWrite();
            ((SuggestionResponse) this.instance).setStatus(value);
            return this;
        }

        public Builder setStatus(StatusProto.Builder builderForValue) {
            copyOnWrite();
            ((SuggestionResponse) this.instance).setStatus(builderForValue.build());
            return this;
        }

        public Builder mergeStatus(StatusProto value) {
            copyOnWrite();
            ((SuggestionResponse) this.instance).mergeStatus(value);
            return this;
        }

        public Builder clearStatus() {
            copyOnWrite();
            ((SuggestionResponse) this.instance).clearStatus();
            return this;
        }

        @Override // com.google.android.icing.proto.SuggestionResponseOrBuilder
        public List<Suggestion> getSuggestionsList() {
            return Collections.unmodifiableList(((SuggestionResponse) this.instance).getSuggestionsList());
        }

        @Override // com.google.android.icing.proto.SuggestionResponseOrBuilder
        public int getSuggestionsCount() {
            return ((SuggestionResponse) this.instance).getSuggestionsCount();
        }

        @Override // com.google.android.icing.proto.SuggestionResponseOrBuilder
        public Suggestion getSuggestions(int index) {
            return ((SuggestionResponse) this.instance).getSuggestions(index);
        }

        public Builder setSuggestions(int index, Suggestion value) {
            copyOnWrite();
            ((SuggestionResponse) this.instance).setSuggestions(index, value);
            return this;
        }

        public Builder setSuggestions(int index, Suggestion.Builder builderForValue) {
            copyOnWrite();
            ((SuggestionResponse) this.instance).setSuggestions(index, builderForValue.build());
            return this;
        }

        public Builder addSuggestions(Suggestion value) {
            copyOnWrite();
            ((SuggestionResponse) this.instance).addSuggestions(value);
            return this;
        }

        public Builder addSuggestions(int index, Suggestion value) {
            copyOnWrite();
            ((SuggestionResponse) this.instance).addSuggestions(index, value);
            return this;
        }

        public Builder addSuggestions(Suggestion.Builder builderForValue) {
            copyOnWrite();
            ((SuggestionResponse) this.instance).addSuggestions(builderForValue.build());
            return this;
        }

        public Builder addSuggestions(int index, Suggestion.Builder builderForValue) {
            copyOnWrite();
            ((SuggestionResponse) this.instance).addSuggestions(index, builderForValue.build());
            return this;
        }

        public Builder addAllSuggestions(Iterable<? extends Suggestion> values) {
            copyOnWrite();
            ((SuggestionResponse) this.instance).addAllSuggestions(values);
            return this;
        }

        public Builder clearSuggestions() {
            copyOnWrite();
            ((SuggestionResponse) this.instance).clearSuggestions();
            return this;
        }

        public Builder removeSuggestions(int index) {
            copyOnWrite();
            ((SuggestionResponse) this.instance).removeSuggestions(index);
            return this;
        }
    }

    @Override // com.google.android.icing.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SuggestionResponse();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                // Encoded field layout read by the protobuf lite runtime.
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\u0002\0\u0001\u0001\u0002\u0002\0\u0001\0\u0001\u1009\0\u0002\u001b", new Object[]{"bitField0_", "status_", "suggestions_", Suggestion.class});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<SuggestionResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (SuggestionResponse.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                UnsupportedOps.unsupportedOperation();
                return null;
        }
    }

    static {
        SuggestionResponse defaultInstance = new SuggestionResponse();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(SuggestionResponse.class, defaultInstance);
    }

    public static SuggestionResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<SuggestionResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
