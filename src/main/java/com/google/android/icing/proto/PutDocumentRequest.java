package com.google.android.icing.proto;

import com.google.android.icing.protobuf.AbstractMessageLite;
import com.google.android.icing.protobuf.ByteString;
import com.google.android.icing.protobuf.CodedInputStream;
import com.google.android.icing.protobuf.ExtensionRegistryLite;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.Internal;
import com.google.android.icing.protobuf.InvalidProtocolBufferException;
import com.google.android.icing.protobuf.Parser;

import java.util.Collections;
import java.util.List;

import unnamed.UnsupportedOps;

public final class PutDocumentRequest extends GeneratedMessageLite<PutDocumentRequest, PutDocumentRequest.Builder>
    implements PutDocumentRequestOrBuilder {

  private PutDocumentRequest() {
  }

  private int bitField0_;

  public static final int DOCUMENTS_FIELD_NUMBER = 1;
  private Internal.ProtobufList<DocumentProto> documents_ = emptyProtobufList();

  public static final int PERSIST_TYPE_FIELD_NUMBER = 2;
  private int persistType_;

  @Override
  public List<DocumentProto> getDocumentsList() {
    return documents_;
  }

  public List<? extends DocumentProtoOrBuilder> getDocumentsOrBuilderList() {
    return documents_;
  }

  @Override
  public int getDocumentsCount() {
    return documents_.size();
  }

  @Override
  public DocumentProto getDocuments(int index) {
    return documents_.get(index);
  }

  public DocumentProtoOrBuilder getDocumentsOrBuilder(int index) {
    return documents_.get(index);
  }

  private void ensureDocumentsIsMutable() {
    Internal.ProtobufList<DocumentProto> tmp = documents_;
    if (!tmp.isModifiable()) {
      documents_ = GeneratedMessageLite.mutableCopy(tmp);
    }
  }

  private void setDocuments(
      int index, DocumentProto value) {
    value.getClass();
  ensureDocumentsIsMutable();
    documents_.set(index, value);
  }

  private void addDocuments(DocumentProto value) {
    value.getClass();
  ensureDocumentsIsMutable();
    documents_.add(value);
  }

  private void addDocuments(
      int index, DocumentProto value) {
    value.getClass();
  ensureDocumentsIsMutable();
    documents_.add(index, value);
  }

  private void addAllDocuments(
      Iterable<? extends DocumentProto> values) {
    ensureDocumentsIsMutable();
    AbstractMessageLite.addAll(
        values, documents_);
  }

  private void clearDocuments() {
    documents_ = emptyProtobufList();
  }

  private void removeDocuments(int index) {
    ensureDocumentsIsMutable();
    documents_.remove(index);
  }

  @Override
  public boolean hasPersistType() {
    return ((bitField0_ & 0x00000001) != 0);
  }

  @Override
  public PersistType.Code getPersistType() {
    PersistType.Code result = PersistType.Code.forNumber(persistType_);
    return result == null ? PersistType.Code.UNKNOWN : result;
  }

  private void setPersistType(PersistType.Code value) {
    persistType_ = value.getNumber();
    bitField0_ |= 0x00000001;
  }

  private void clearPersistType() {
    bitField0_ = (bitField0_ & ~0x00000001);
    persistType_ = 0;
  }

  public static PutDocumentRequest parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static PutDocumentRequest parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static PutDocumentRequest parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static PutDocumentRequest parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static PutDocumentRequest parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static PutDocumentRequest parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static PutDocumentRequest parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static PutDocumentRequest parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static PutDocumentRequest parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static PutDocumentRequest parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static PutDocumentRequest parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static PutDocumentRequest parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(PutDocumentRequest prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        PutDocumentRequest, Builder>
      implements
      PutDocumentRequestOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    @Override
    public List<DocumentProto> getDocumentsList() {
      return Collections.unmodifiableList(
          ((PutDocumentRequest) instance).getDocumentsList());
    }

    @Override
    public int getDocumentsCount() {
      return ((PutDocumentRequest) instance).getDocumentsCount();
    }
    @Override
    public DocumentProto getDocuments(int index) {
      return instance.getDocuments(index);
    }
    public Builder setDocuments(
        int index, DocumentProto value) {
      copyOnWrite();
      instance.setDocuments(index, value);
      return this;
    }
    public Builder setDocuments(
        int index, DocumentProto.Builder builderForValue) {
      copyOnWrite();
      instance.setDocuments(index, builderForValue.build());
      return this;
    }
    public Builder addDocuments(DocumentProto value) {
      copyOnWrite();
      instance.addDocuments(value);
      return this;
    }
    public Builder addDocuments(
        int index, DocumentProto value) {
      copyOnWrite();
      instance.addDocuments(index, value);
      return this;
    }
    public Builder addDocuments(
        DocumentProto.Builder builderForValue) {
      copyOnWrite();
      instance.addDocuments(builderForValue.build());
      return this;
    }
    public Builder addDocuments(
        int index, DocumentProto.Builder builderForValue) {
      copyOnWrite();
      instance.addDocuments(index, builderForValue.build());
      return this;
    }
    public Builder addAllDocuments(
        Iterable<? extends DocumentProto> values) {
      copyOnWrite();
      instance.addAllDocuments(values);
      return this;
    }
    public Builder clearDocuments() {
      copyOnWrite();
      instance.clearDocuments();
      return this;
    }
    public Builder removeDocuments(int index) {
      copyOnWrite();
      instance.removeDocuments(index);
      return this;
    }

    @Override
    public boolean hasPersistType() {
      return ((PutDocumentRequest) instance).hasPersistType();
    }
    @Override
    public PersistType.Code getPersistType() {
      return ((PutDocumentRequest) instance).getPersistType();
    }
    public Builder setPersistType(PersistType.Code value) {
      copyOnWrite();
      instance.setPersistType(value);
      return this;
    }
    public Builder clearPersistType() {
      copyOnWrite();
      instance.clearPersistType();
      return this;
    }

  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new PutDocumentRequest();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "documents_",
            DocumentProto.class,
            "persistType_",
            PersistType.Code.internalGetVerifier(),
          };
          String info =
              "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0001\u0000" +
              "\u0001\u001b\u0002\u180c\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<PutDocumentRequest> parser = PARSER;
        if (parser == null) {
          synchronized (PutDocumentRequest.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<PutDocumentRequest>(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      default: {
        UnsupportedOps.fail();
        break;
      }
    }
    return null;
  }


  private static final PutDocumentRequest DEFAULT_INSTANCE;
  static {
    PutDocumentRequest defaultInstance = new PutDocumentRequest();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      PutDocumentRequest.class, defaultInstance);
  }

  public static PutDocumentRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<PutDocumentRequest> PARSER;

}
