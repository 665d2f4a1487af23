package com.google.android.icing.proto;

import com.google.android.icing.protobuf.ByteString;
import com.google.android.icing.protobuf.CodedInputStream;
import com.google.android.icing.protobuf.ExtensionRegistryLite;
import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.InvalidProtocolBufferException;
import com.google.android.icing.protobuf.Parser;

import unnamed.UnsupportedOps;

public final class PutResultProto extends GeneratedMessageLite<PutResultProto, PutResultProto.Builder>
    implements PutResultProtoOrBuilder {

  private PutResultProto() {
  }

  private int bitField0_;

  public static final int STATUS_FIELD_NUMBER = 1;
  private StatusProto status_;

  public static final int PUT_DOCUMENT_STATS_FIELD_NUMBER = 2;
  private PutDocumentStatsProto putDocumentStats_;

  public static final int WAS_REPLACEMENT_FIELD_NUMBER = 3;
  private boolean wasReplacement_;

  public static final int URI_FIELD_NUMBER = 4;
  private String uri_ = "";

  @Override
  public boolean hasStatus() {
    return ((bitField0_ & 0x00000001) != 0);
  }

  @Override
  public StatusProto getStatus() {
    return status_ == null ? StatusProto.getDefaultInstance() : status_;
  }

  private void setStatus(StatusProto value) {
    value.getClass();
  status_ = value;
    bitField0_ |= 0x00000001;
    }

  private void mergeStatus(StatusProto value) {
    value.getClass();
  if (status_ != null &&
        status_ != StatusProto.getDefaultInstance()) {
      status_ =
        StatusProto.newBuilder(status_).mergeFrom(value).buildPartial();
    } else {
      status_ = value;
    }
    bitField0_ |= 0x00000001;
  }

  private void clearStatus() {  status_ = null;
    bitField0_ = (bitField0_ & ~0x00000001);
  }

  @Override
  public boolean hasPutDocumentStats() {
    return ((bitField0_ & 0x00000004) != 0);
  }

  @Override
  public PutDocumentStatsProto getPutDocumentStats() {
    return putDocumentStats_ == null ? PutDocumentStatsProto.getDefaultInstance() : putDocumentStats_;
  }

  private void setPutDocumentStats(PutDocumentStatsProto value) {
    value.getClass();
  putDocumentStats_ = value;
    bitField0_ |= 0x00000004;
    }

  private void mergePutDocumentStats(PutDocumentStatsProto value) {
    value.getClass();
  if (putDocumentStats_ != null &&
        putDocumentStats_ != PutDocumentStatsProto.getDefaultInstance()) {
      putDocumentStats_ =
        PutDocumentStatsProto.newBuilder(putDocumentStats_).mergeFrom(value).buildPartial();
    } else {
      putDocumentStats_ = value;
    }
    bitField0_ |= 0x00000004;
  }

  private void clearPutDocumentStats() {  putDocumentStats_ = null;
    bitField0_ = (bitField0_ & ~0x00000004);
  }

  @Override
  public boolean hasWasReplacement() {
    return ((bitField0_ & 0x00000008) != 0);
  }

  @Override
  public boolean getWasReplacement() {
    return wasReplacement_;
  }

  private void setWasReplacement(boolean value) {
    bitField0_ |= 0x00000008;
    wasReplacement_ = value;
  }

  private void clearWasReplacement() {
    bitField0_ = (bitField0_ & ~0x00000008);
    wasReplacement_ = false;
  }

  @Override
  public boolean hasUri() {
    return ((bitField0_ & 0x00000002) != 0);
  }

  @Override
  public String getUri() {
    return uri_;
  }

  @Override
  public ByteString
      getUriBytes() {
    return ByteString.copyFromUtf8(uri_);
  }

  private void setUri(
      String value) {
    value.getClass();
  bitField0_ |= 0x00000002;
    uri_ = value;
  }

  private void clearUri() {
    bitField0_ = (bitField0_ & ~0x00000002);
    uri_ = getDefaultInstance().getUri();
  }

  private void setUriBytes(
      ByteString value) {
    uri_ = value.toStringUtf8();
    bitField0_ |= 0x00000002;
  }

  public static PutResultProto parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static PutResultProto parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static PutResultProto parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static PutResultProto parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static PutResultProto parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static PutResultProto parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static PutResultProto parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static PutResultProto parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static PutResultProto parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static PutResultProto parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static PutResultProto parseFrom(
      CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static PutResultProto parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(PutResultProto prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        PutResultProto, Builder>
      implements
      PutResultProtoOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    @Override
    public boolean hasStatus() {
      return ((PutResultProto) instance).hasStatus();
    }
    @Override
    public StatusProto getStatus() {
      return ((PutResultProto) instance).getStatus();
    }
    public Builder setStatus(StatusProto value) {
      copyOnWrite();
      instance.setStatus(value);
      return this;
      }
    public Builder setStatus(
        StatusProto.Builder builderForValue) {
      copyOnWrite();
      instance.setStatus(builderForValue.build());
      return this;
    }
    public Builder mergeStatus(StatusProto value) {
      copyOnWrite();
      instance.mergeStatus(value);
      return this;
    }
    public Builder clearStatus() {  copyOnWrite();
      instance.clearStatus();
      return this;
    }

    @Override
    public boolean hasPutDocumentStats() {
      return ((PutResultProto) instance).hasPutDocumentStats();
    }
    @Override
    public PutDocumentStatsProto getPutDocumentStats() {
      return ((PutResultProto) instance).getPutDocumentStats();
    }
    public Builder setPutDocumentStats(PutDocumentStatsProto value) {
      copyOnWrite();
      instance.setPutDocumentStats(value);
      return this;
      }
    public Builder setPutDocumentStats(
        PutDocumentStatsProto.Builder builderForValue) {
      copyOnWrite();
      instance.setPutDocumentStats(builderForValue.build());
      return this;
    }
    public Builder mergePutDocumentStats(PutDocumentStatsProto value) {
      copyOnWrite();
      instance.mergePutDocumentStats(value);
      return this;
    }
    public Builder clearPutDocumentStats() {  copyOnWrite();
      instance.clearPutDocumentStats();
      return this;
    }

    @Override
    public boolean hasWasReplacement() {
      return ((PutResultProto) instance).hasWasReplacement();
    }
    @Override
    public boolean getWasReplacement() {
      return ((PutResultProto) instance).getWasReplacement();
    }
    public Builder setWasReplacement(boolean value) {
      copyOnWrite();
      instance.setWasReplacement(value);
      return this;
    }
    public Builder clearWasReplacement() {
      copyOnWrite();
      instance.clearWasReplacement();
      return this;
    }

    @Override
    public boolean hasUri() {
      return ((PutResultProto) instance).hasUri();
    }
    @Override
    public String getUri() {
      return ((PutResultProto) instance).getUri();
    }
    @Override
    public ByteString
        getUriBytes() {
      return ((PutResultProto) instance).getUriBytes();
    }
    public Builder setUri(
        String value) {
      copyOnWrite();
      instance.setUri(value);
      return this;
    }
    public Builder clearUri() {
      copyOnWrite();
      instance.clearUri();
      return this;
    }
    public Builder setUriBytes(
        ByteString value) {
      copyOnWrite();
      instance.setUriBytes(value);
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
        return new PutResultProto();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "status_",
            "putDocumentStats_",
            "wasReplacement_",
            "uri_",
          };
          String info =
              "\u0001\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0000\u0000" +
              "\u0001\u1009\u0000\u0002\u1009\u0002\u0003\u1007\u0003\u0004\u1008\u0001";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<PutResultProto> parser = PARSER;
        if (parser == null) {
          synchronized (PutResultProto.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<PutResultProto>(DEFAULT_INSTANCE);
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


  private static final PutResultProto DEFAULT_INSTANCE;
  static {
    PutResultProto defaultInstance = new PutResultProto();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      PutResultProto.class, defaultInstance);
  }

  public static PutResultProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile Parser<PutResultProto> PARSER;

}
