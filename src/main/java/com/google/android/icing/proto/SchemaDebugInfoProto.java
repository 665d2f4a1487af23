package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;

import unnamed.UnsupportedOps;

public final class SchemaDebugInfoProto extends GeneratedMessageLite<com.google.android.icing.proto.SchemaDebugInfoProto, com.google.android.icing.proto.SchemaDebugInfoProto.Builder> implements com.google.android.icing.proto.SchemaDebugInfoProtoOrBuilder {
  private SchemaDebugInfoProto() {
  }
  private int bitField0_;
  public static final int SCHEMA_FIELD_NUMBER = 1;
  private com.google.android.icing.proto.SchemaProto schema_;
  /**
   * <code>optional .icing.lib.SchemaProto schema = 1;</code>
   */
  @java.lang.Override
  public boolean hasSchema() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional .icing.lib.SchemaProto schema = 1;</code>
   */
  @java.lang.Override
  public com.google.android.icing.proto.SchemaProto getSchema() {
    return schema_ == null ? com.google.android.icing.proto.SchemaProto.getDefaultInstance() : schema_;
  }
  /**
   * <code>optional .icing.lib.SchemaProto schema = 1;</code>
   */
  private void setSchema(com.google.android.icing.proto.SchemaProto value) {
    value.getClass();
  schema_ = value;
    bitField0_ |= 0x00000001;
    }
  /**
   * <code>optional .icing.lib.SchemaProto schema = 1;</code>
   */
  private void mergeSchema(com.google.android.icing.proto.SchemaProto value) {
    value.getClass();
  if (schema_ != null &&
        schema_ != com.google.android.icing.proto.SchemaProto.getDefaultInstance()) {
      schema_ =
        com.google.android.icing.proto.SchemaProto.newBuilder(schema_).mergeFrom(value).buildPartial();
    } else {
      schema_ = value;
    }
    bitField0_ |= 0x00000001;
  }
  /**
   * <code>optional .icing.lib.SchemaProto schema = 1;</code>
   */
  private void clearSchema() {  schema_ = null;
    bitField0_ = (bitField0_ & ~0x00000001);
  }

  public static final int CRC_FIELD_NUMBER = 2;
  private int crc_;
  /**
   * <code>optional uint32 crc = 2;</code>
   */
  @java.lang.Override
  public boolean hasCrc() {
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <code>optional uint32 crc = 2;</code>
   */
  @java.lang.Override
  public int getCrc() {
    return crc_;
  }
  /**
   * <code>optional uint32 crc = 2;</code>
   */
  private void setCrc(int value) {
    bitField0_ |= 0x00000002;
    crc_ = value;
    }
  /**
   * <code>optional uint32 crc = 2;</code>
   */
  private void clearCrc() {
    bitField0_ = (bitField0_ & ~0x00000002);
    crc_ = 0;
  }

  public static com.google.android.icing.proto.SchemaDebugInfoProto parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.android.icing.protobuf.InvalidProtocolBufferException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static com.google.android.icing.proto.SchemaDebugInfoProto parseFrom(
      java.nio.ByteBuffer data,
      com.google.android.icing.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.android.icing.protobuf.InvalidProtocolBufferException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.google.android.icing.proto.SchemaDebugInfoProto parseFrom(
      com.google.android.icing.protobuf.ByteString data)
      throws com.google.android.icing.protobuf.InvalidProtocolBufferException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static com.google.android.icing.proto.SchemaDebugInfoProto parseFrom(
      com.google.android.icing.protobuf.ByteString data,
      com.google.android.icing.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.android.icing.protobuf.InvalidProtocolBufferException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.google.android.icing.proto.SchemaDebugInfoProto parseFrom(byte[] data)
      throws com.google.android.icing.protobuf.InvalidProtocolBufferException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static com.google.android.icing.proto.SchemaDebugInfoProto parseFrom(
      byte[] data,
      com.google.android.icing.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.android.icing.protobuf.InvalidProtocolBufferException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.google.android.icing.proto.SchemaDebugInfoProto parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static com.google.android.icing.proto.SchemaDebugInfoProto parseFrom(
      java.io.InputStream input,
      com.google.android.icing.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static com.google.android.icing.proto.SchemaDebugInfoProto parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static com.google.android.icing.proto.SchemaDebugInfoProto parseDelimitedFrom(
      java.io.InputStream input,
      com.google.android.icing.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static com.google.android.icing.proto.SchemaDebugInfoProto parseFrom(
      com.google.android.icing.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static com.google.android.icing.proto.SchemaDebugInfoProto parseFrom(
      com.google.android.icing.protobuf.CodedInputStream input,
      com.google.android.icing.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(com.google.android.icing.proto.SchemaDebugInfoProto prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * <pre>
   * Provides debug information for the schema.
   * Next tag: 3
   * </pre>
   *
   * Protobuf type {@code com.google.android.icing.proto.SchemaDebugInfoProto}
   */
  public static final class Builder extends
      com.google.android.icing.protobuf.GeneratedMessageLite.Builder<
        com.google.android.icing.proto.SchemaDebugInfoProto, Builder> implements
      // @@protoc_insertion_point(builder_implements:com.google.android.icing.proto.SchemaDebugInfoProto)
      com.google.android.icing.proto.SchemaDebugInfoProtoOrBuilder {
    // Construct using com.google.android.icing.proto.SchemaDebugInfoProto.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>optional .icing.lib.SchemaProto schema = 1;</code>
     */
    @java.lang.Override
    public boolean hasSchema() {
      return instance.hasSchema();
    }
    /**
     * <code>optional .icing.lib.SchemaProto schema = 1;</code>
     */
    @java.lang.Override
    public com.google.android.icing.proto.SchemaProto getSchema() {
      return instance.getSchema();
    }
    /**
     * <code>optional .icing.lib.SchemaProto schema = 1;</code>
     */
    public Builder setSchema(com.google.android.icing.proto.SchemaProto value) {
      copyOnWrite();
      instance.setSchema(value);
      return this;
    }
    /**
     * <code>optional .icing.lib.SchemaProto schema = 1;</code>
     */
    public Builder setSchema(
        com.google.android.icing.proto.SchemaProto.Builder builderForValue) {
      copyOnWrite();
      instance.setSchema(builderForValue.build());
      return this;
    }
    /**
     * <code>optional .icing.lib.SchemaProto schema = 1;</code>
     */
    public Builder mergeSchema(com.google.android.icing.proto.SchemaProto value) {
      copyOnWrite();
      instance.mergeSchema(value);
      return this;
    }
    /**
     * <code>optional .icing.lib.SchemaProto schema = 1;</code>
     */
    public Builder clearSchema() {      copyOnWrite();
      instance.clearSchema();
      return this;
    }

    /**
     * <code>optional uint32 crc = 2;</code>
     */
    @java.lang.Override
    public boolean hasCrc() {
      return instance.hasCrc();
    }
    /**
     * <code>optional uint32 crc = 2;</code>
     */
    @java.lang.Override
    public int getCrc() {
      return instance.getCrc();
    }
    /**
     * <code>optional uint32 crc = 2;</code>
     */
    public Builder setCrc(int value) {
      copyOnWrite();
      instance.setCrc(value);
      return this;
    }
    /**
     * <code>optional uint32 crc = 2;</code>
     */
    public Builder clearCrc() {      copyOnWrite();
      instance.clearCrc();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:com.google.android.icing.proto.SchemaDebugInfoProto)
  }
  @java.lang.Override
  public final java.lang.Object dynamicMethod(
      com.google.android.icing.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new com.google.android.icing.proto.SchemaDebugInfoProto();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "bitField0_",
            "schema_",
            "crc_",
          };
          java.lang.String info =
              "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1009\u0000" +
              "\u0002\u100b\u0001";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.android.icing.protobuf.Parser<com.google.android.icing.proto.SchemaDebugInfoProto> parser = PARSER;
        if (parser == null) {
          synchronized (com.google.android.icing.proto.SchemaDebugInfoProto.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<com.google.android.icing.proto.SchemaDebugInfoProto>(
                      DEFAULT_INSTANCE);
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
      UnsupportedOps.throwUnsupported();
      break;
    }
    }
    return null;
  }


  // @@protoc_insertion_point(class_scope:com.google.android.icing.proto.SchemaDebugInfoProto)
  private static final com.google.android.icing.proto.SchemaDebugInfoProto DEFAULT_INSTANCE;
  static {
    SchemaDebugInfoProto defaultInstance = new SchemaDebugInfoProto();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.android.icing.protobuf.GeneratedMessageLite.registerDefaultInstance(
      SchemaDebugInfoProto.class, defaultInstance);
  }

  public static com.google.android.icing.proto.SchemaDebugInfoProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.android.icing.protobuf.Parser<com.google.android.icing.proto.SchemaDebugInfoProto> PARSER;

  public static com.google.android.icing.protobuf.Parser<com.google.android.icing.proto.SchemaDebugInfoProto> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
