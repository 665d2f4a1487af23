package com.google.android.icing.proto;

import com.google.android.icing.protobuf.GeneratedMessageLite;
import com.google.android.icing.protobuf.Internal;

import unnamed.UnsupportedOps;

public final class SchemaProto extends GeneratedMessageLite<com.google.android.icing.proto.SchemaProto, com.google.android.icing.proto.SchemaProto.Builder> implements com.google.android.icing.proto.SchemaProtoOrBuilder {
  private SchemaProto() {
    types_ = emptyProtobufList();
  }
  public static final int TYPES_FIELD_NUMBER = 1;
  private Internal.ProtobufList<com.google.android.icing.proto.SchemaTypeConfigProto> types_;
  /**
   * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
   */
  @java.lang.Override
  public java.util.List<com.google.android.icing.proto.SchemaTypeConfigProto> getTypesList() {
    return types_;
  }
  /**
   * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
   */
  public java.util.List<? extends com.google.android.icing.proto.SchemaTypeConfigProtoOrBuilder>
      getTypesOrBuilderList() {
    return types_;
  }
  /**
   * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
   */
  @java.lang.Override
  public int getTypesCount() {
    return types_.size();
  }
  /**
   * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
   */
  @java.lang.Override
  public com.google.android.icing.proto.SchemaTypeConfigProto getTypes(int index) {
    return types_.get(index);
  }
  /**
   * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
   */
  public com.google.android.icing.proto.SchemaTypeConfigProtoOrBuilder getTypesOrBuilder(
      int index) {
    return types_.get(index);
  }
  private void ensureTypesIsMutable() {
    Internal.ProtobufList<com.google.android.icing.proto.SchemaTypeConfigProto> tmp = types_;
    if (!tmp.isModifiable()) {
      types_ =
          com.google.android.icing.protobuf.GeneratedMessageLite.mutableCopy(tmp);
     }
  }

  /**
   * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
   */
  private void setTypes(
      int index, com.google.android.icing.proto.SchemaTypeConfigProto value) {
    value.getClass();
  ensureTypesIsMutable();
    types_.set(index, value);
  }
  /**
   * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
   */
  private void addTypes(com.google.android.icing.proto.SchemaTypeConfigProto value) {
    value.getClass();
  ensureTypesIsMutable();
    types_.add(value);
  }
  /**
   * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
   */
  private void addTypes(
      int index, com.google.android.icing.proto.SchemaTypeConfigProto value) {
    value.getClass();
  ensureTypesIsMutable();
    types_.add(index, value);
  }
  private void addAllTypes(
      java.lang.Iterable<? extends com.google.android.icing.proto.SchemaTypeConfigProto> values) {
    ensureTypesIsMutable();
    com.google.android.icing.protobuf.AbstractMessageLite.addAll(
        values, types_);
  }
  /**
   * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
   */
  private void clearTypes() {
    types_ = emptyProtobufList();
  }
  /**
   * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
   */
  private void removeTypes(int index) {
    ensureTypesIsMutable();
    types_.remove(index);
  }

  public static com.google.android.icing.proto.SchemaProto parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.android.icing.protobuf.InvalidProtocolBufferException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static com.google.android.icing.proto.SchemaProto parseFrom(
      java.nio.ByteBuffer data,
      com.google.android.icing.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.android.icing.protobuf.InvalidProtocolBufferException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.google.android.icing.proto.SchemaProto parseFrom(
      com.google.android.icing.protobuf.ByteString data)
      throws com.google.android.icing.protobuf.InvalidProtocolBufferException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static com.google.android.icing.proto.SchemaProto parseFrom(
      com.google.android.icing.protobuf.ByteString data,
      com.google.android.icing.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.android.icing.protobuf.InvalidProtocolBufferException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.google.android.icing.proto.SchemaProto parseFrom(byte[] data)
      throws com.google.android.icing.protobuf.InvalidProtocolBufferException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static com.google.android.icing.proto.SchemaProto parseFrom(
      byte[] data,
      com.google.android.icing.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.android.icing.protobuf.InvalidProtocolBufferException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static com.google.android.icing.proto.SchemaProto parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static com.google.android.icing.proto.SchemaProto parseFrom(
      java.io.InputStream input,
      com.google.android.icing.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static com.google.android.icing.proto.SchemaProto parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static com.google.android.icing.proto.SchemaProto parseDelimitedFrom(
      java.io.InputStream input,
      com.google.android.icing.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static com.google.android.icing.proto.SchemaProto parseFrom(
      com.google.android.icing.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static com.google.android.icing.proto.SchemaProto parseFrom(
      com.google.android.icing.protobuf.CodedInputStream input,
      com.google.android.icing.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.android.icing.protobuf.GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(com.google.android.icing.proto.SchemaProto prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * <pre>
   * Representation of a schema.
   * Next tag: 2
   * </pre>
   *
   * Protobuf type {@code com.google.android.icing.proto.SchemaProto}
   */
  public static final class Builder extends
      com.google.android.icing.protobuf.GeneratedMessageLite.Builder<
        com.google.android.icing.proto.SchemaProto, Builder> implements
      // @@protoc_insertion_point(builder_implements:com.google.android.icing.proto.SchemaProto)
      com.google.android.icing.proto.SchemaProtoOrBuilder {
    // Construct using com.google.android.icing.proto.SchemaProto.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
     */
    @java.lang.Override
    public java.util.List<com.google.android.icing.proto.SchemaTypeConfigProto> getTypesList() {
      return java.util.Collections.unmodifiableList(
          instance.getTypesList());
    }
    /**
     * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
     */
    @java.lang.Override
    public int getTypesCount() {
      return instance.getTypesCount();
    }/**
     * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
     */
    @java.lang.Override
    public com.google.android.icing.proto.SchemaTypeConfigProto getTypes(int index) {
      return instance.getTypes(index);
    }
    /**
     * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
     */
    public Builder setTypes(
        int index, com.google.android.icing.proto.SchemaTypeConfigProto value) {
      copyOnWrite();
      instance.setTypes(index, value);
      return this;
    }
    /**
     * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
     */
    public Builder setTypes(
        int index, com.google.android.icing.proto.SchemaTypeConfigProto.Builder builderForValue) {
      copyOnWrite();
      instance.setTypes(index, builderForValue.build());
      return this;
    }
    /**
     * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
     */
    public Builder addTypes(com.google.android.icing.proto.SchemaTypeConfigProto value) {
      copyOnWrite();
      instance.addTypes(value);
      return this;
    }
    /**
     * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
     */
    public Builder addTypes(
        int index, com.google.android.icing.proto.SchemaTypeConfigProto value) {
      copyOnWrite();
      instance.addTypes(index, value);
      return this;
    }
    /**
     * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
     */
    public Builder addTypes(
        com.google.android.icing.proto.SchemaTypeConfigProto.Builder builderForValue) {
      copyOnWrite();
      instance.addTypes(builderForValue.build());
      return this;
    }
    /**
     * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
     */
    public Builder addTypes(
        int index, com.google.android.icing.proto.SchemaTypeConfigProto.Builder builderForValue) {
      copyOnWrite();
      instance.addTypes(index, builderForValue.build());
      return this;
    }
    /**
     * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
     */
    public Builder addAllTypes(
        java.lang.Iterable<? extends com.google.android.icing.proto.SchemaTypeConfigProto> values) {
      copyOnWrite();
      instance.addAllTypes(values);
      return this;
    }
    /**
     * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
     */
    public Builder clearTypes() {
      copyOnWrite();
      instance.clearTypes();
      return this;
    }
    /**
     * <code>repeated .icing.lib.SchemaTypeConfigProto types = 1;</code>
     */
    public Builder removeTypes(int index) {
      copyOnWrite();
      instance.removeTypes(index);
      return this;
    }

    // @@protoc_insertion_point(builder_scope:com.google.android.icing.proto.SchemaProto)
  }
  @java.lang.Override
  public final java.lang.Object dynamicMethod(
      com.google.android.icing.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new com.google.android.icing.proto.SchemaProto();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "types_",
            com.google.android.icing.proto.SchemaTypeConfigProto.class,
          };
          java.lang.String info =
              "\u0001\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.android.icing.protobuf.Parser<com.google.android.icing.proto.SchemaProto> parser = PARSER;
        if (parser == null) {
          synchronized (com.google.android.icing.proto.SchemaProto.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<com.google.android.icing.proto.SchemaProto>(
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


  // @@protoc_insertion_point(class_scope:com.google.android.icing.proto.SchemaProto)
  private static final com.google.android.icing.proto.SchemaProto DEFAULT_INSTANCE;
  static {
    SchemaProto defaultInstance = new SchemaProto();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.android.icing.protobuf.GeneratedMessageLite.registerDefaultInstance(
      SchemaProto.class, defaultInstance);
  }

  public static com.google.android.icing.proto.SchemaProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.android.icing.protobuf.Parser<com.google.android.icing.proto.SchemaProto> PARSER;

  public static com.google.android.icing.protobuf.Parser<com.google.android.icing.proto.SchemaProto> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
