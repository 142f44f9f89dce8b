/*
 * Defines three protobuf message types, BaseRequest, BaseResponse and NewNotify, each with a
 * parser, an immutable message class and a mutable Builder, plus the descriptor state set up in
 * the outer static block. Bytes come in through a parser, which runs a private constructor that
 * reads tags from a CodedInputStream and records each field it finds as a bit in a bitField0 mask.
 * Data goes out through writeTo, which emits only fields whose bit is set, followed by any unknown
 * fields. Builders collect values and presence bits through setters or mergeFrom, then
 * buildPartial copies both into a new message. Every internalGetFieldAccessorTable reads static
 * tables filled by the outer static block, which Java class initialization runs before the first
 * such read.
 */
package com.client.net.protocol;

import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;

import java.io.IOException;

/**
 * The outer class owns the file descriptor and one descriptor plus accessor table per message; the
 * nested classes read these static fields directly, so touching any nested class's reflection path
 * first initializes this class.
 */
public final class ProtocolOuterClass {

	/**
	 * Declares no methods of its own; both BaseRequest and its Builder implement it, so code typed
	 * against it sees only the MessageOrBuilder surface.
	 */
	public interface BaseRequestOrBuilder extends MessageOrBuilder {
	}

	/**
	 * A field counts as present only when its bit in bitField0 is set, not when its value differs
	 * from the default. For example, setUin(0) on a builder sets bit 2, so the built message still
	 * writes uin even though 0 equals the default.
	 */
	public static final class BaseRequest extends GeneratedMessage implements BaseRequestOrBuilder {

		/**
		 * Shared static parser returned by getParserForType and used by Builder.mergeFrom; each
		 * call constructs a fresh message from the stream.
		 */
		public static final Parser<BaseRequest> parser = new com.google.protobuf.AbstractParser() {
			public BaseRequest parsePartialFrom(com.google.protobuf.CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				// Rethrows an InvalidProtocolBufferException found as the cause of the RuntimeException thrown by the parsing
				// constructor, restoring the checked type. Any other RuntimeException is rethrown
				// unchanged.
				try {
					return new BaseRequest(input, extensionRegistry);
				} catch (RuntimeException e) {
					if (e.getCause() instanceof InvalidProtocolBufferException)
						throw (InvalidProtocolBufferException) e.getCause();
					throw e;
				}
			}
		};

		/**
		 * Built once by the no-argument constructor with all presence bits clear; newBuilder,
		 * copyToBuilder and Builder.mergeFrom compare against it by identity to skip work.
		 */
		private static final BaseRequest defaultInstance;
		static {
			defaultInstance = new BaseRequest();
		}

		// String fields hold either a String or a com.google.protobuf.ByteString and are converted lazily
		private volatile Object sid;
		private int uin;
		private volatile Object imei;
		private int version;
		private volatile Object os;
		private int scene;
		private long clientId;
		/**
		 * Cache for isInitialized: -1 means not yet computed and 1 means true; every constructor
		 * starts it at -1.
		 */
		private byte memoizedIsInitialized;
		/**
		 * Cache for getSerializedSize, -1 until first computed. It stays valid because a built
		 * message's field values don't change; getSidBytes and its siblings only swap a String for
		 * bytes with the same content.
		 */
		private int memoizedSize;
		/**
		 * Presence mask: 1 sid, 2 uin, 4 imei, 8 version, 0x10 os, 0x20 scene, 0x40 clientId,
		 * following field numbers 1 to 7 in order.
		 */
		private int bitField0;

		@Override
		public Message.Builder toBuilder() {
			return copyToBuilder();
		}

		@Override
		public Message getDefaultInstanceForType() {
			return getDefaultInstanceValue();
		}

		@Override
		public Message.Builder newBuilderForType() {
			return createBuilder();
		}

		/**
		 * Called by Builder.buildPartial, which fills every field and bitField0 right after; only
		 * the caches are set here.
		 */
		private BaseRequest(GeneratedMessage.Builder builder) {
			super(builder);
			memoizedIsInitialized = -1;
			memoizedSize = -1;
		}

		/**
		 * Gives every field its default with no presence bits; used for defaultInstance and as the
		 * first step of the parsing constructor, and the "" strings keep the byte getters from
		 * ever seeing null.
		 */
		private BaseRequest() {
			memoizedIsInitialized = -1;
			memoizedSize = -1;
			sid = "";
			uin = 0;
			imei = "";
			version = 0;
			os = "";
			scene = 0;
			clientId = 0L;
		}

		@Override
		public final UnknownFieldSet getUnknownFields() {
			return unknownFields;
		}

		/**
		 * Reads tag by tag until readTag returns 0 at end of input or parseUnknownField asks to
		 * stop. Each tag packs the field number and wire type as (number << 3) | type, so 10 is
		 * field 1 with type 2 (length-delimited) and 56 is field 7 with type 0 (varint). A field
		 * number seen twice overwrites the earlier value, so the last occurrence wins.
		 */
		private BaseRequest(com.google.protobuf.CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
			this();
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			boolean done = false;
			try {
				while (!done) {
					try {
						int tag = input.readTag();
						switch (tag) {
						case 0: // '\0'
							done = true;
							break;
						case 10: // '\n'
							// The raw ByteString is stored without any UTF-8 check; conversion is
							// deferred to the getters.
							com.google.protobuf.ByteString bs = input.readBytes();
							bitField0 |= 1;
							sid = bs;
							break;
						case 16: // '\020'
							bitField0 |= 2;
							uin = input.readInt32();
							break;
						case 26: // '\032'
							com.google.protobuf.ByteString bs1 = input.readBytes();
							bitField0 |= 4;
							imei = bs1;
							break;
						case 32: // ' '
							bitField0 |= 8;
							version = input.readInt32();
							break;
						case 42: // '*'
							com.google.protobuf.ByteString bs2 = input.readBytes();
							bitField0 |= 0x10;
							os = bs2;
							break;
						case 48: // '0'
							bitField0 |= 0x20;
							scene = input.readInt32();
							break;
						case 56: // '8'
							bitField0 |= 0x40;
							clientId = input.readInt64();
							break;
						// Any tag not listed goes to parseUnknownField(...) together with unknownFields, and a
						// false return stops parsing. That includes a known field number arriving
						// with another wire type, because the switch matches the whole tag.
						default:
							if (!parseUnknownField(input, unknownFields, extensionRegistry,
									tag))
								done = true;
							break;
						}
					} catch (InvalidProtocolBufferException e) {
						// This constructor declares no checked exceptions, so the error is
						// wrapped, carrying the partly filled message via setUnfinishedMessage for
						// Builder.mergeFrom to recover.
						throw new RuntimeException(e.setUnfinishedMessage(this));
					} catch (IOException e) {
						// I/O errors from the underlying stream are converted so callers always
						// receive an InvalidProtocolBufferException that carries the partial
						// message.
						throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
					}
				}
			} finally {
				// Runs on failure as well as success, so a partial message handed back through
				// getUnfinishedMessage still holds the unknown fields read so far.
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		@Override
		protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
			// Finishes the reflection table from the outer static block on first use; Builder
			// makes the same call on the same table.
			return baseRequestFieldAccessorTable.ensureFieldAccessorsInitialized(BaseRequest.class,
					Builder.class);
		}

		/**
		 * Each hasX tests one bit of bitField0, while the getters return the stored value whether
		 * or not the bit is set, so an absent uin reads as 0.
		 */
		public boolean hasSid() {
			return (bitField0 & 1) == 1;
		}

		/**
		 * A String set through the builder is converted to UTF-8 bytes on the first call and
		 * stored back into sid, so later calls and writeTo reuse the ByteString. Because sid is
		 * volatile, another thread reads either form, and both hold the same text.
		 */
		public com.google.protobuf.ByteString getSidBytes() {
			Object ref = sid;
			if (ref instanceof String) {
				com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				sid = b;
				return b;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		public boolean hasUin() {
			return (bitField0 & 2) == 2;
		}

		public int getUin() {
			return uin;
		}

		public boolean hasImei() {
			return (bitField0 & 4) == 4;
		}

		/**
		 * Same lazy String-to-ByteString caching as getSidBytes, applied to imei.
		 */
		public com.google.protobuf.ByteString getImeiBytes() {
			Object ref = imei;
			if (ref instanceof String) {
				com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				imei = b;
				return b;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		public boolean hasVersion() {
			return (bitField0 & 8) == 8;
		}

		public int getVersion() {
			return version;
		}

		public boolean hasOs() {
			// 0x10 and 16 are the same bit; the mask and the compared value must stay equal for
			// the test to mean anything.
			return (bitField0 & 0x10) == 16;
		}

		public com.google.protobuf.ByteString getOsBytes() {
			Object ref = os;
			if (ref instanceof String) {
				com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				os = b;
				return b;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		public boolean hasScene() {
			return (bitField0 & 0x20) == 32;
		}

		public int getScene() {
			return scene;
		}

		public boolean hasClientId() {
			return (bitField0 & 0x40) == 64;
		}

		public long getClientId() {
			return clientId;
		}

		@Override
		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			return isInitialized != 1 ? isInitialized != 0
					&& (memoizedIsInitialized = 1) != 0 : true;
		}

		@Override
		public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
			if ((bitField0 & 1) == 1)
				output.writeBytes(1, getSidBytes());
			if ((bitField0 & 2) == 2)
				output.writeInt32(2, uin);
			if ((bitField0 & 4) == 4)
				output.writeBytes(3, getImeiBytes());
			if ((bitField0 & 8) == 8)
				output.writeInt32(4, version);
			if ((bitField0 & 0x10) == 16)
				output.writeBytes(5, getOsBytes());
			if ((bitField0 & 0x20) == 32)
				output.writeInt32(6, scene);
			if ((bitField0 & 0x40) == 64)
				output.writeInt64(7, clientId);
			unknownFields.writeTo(output);
		}

		@Override
		public int getSerializedSize() {
			int size = memoizedSize;
			if (size != -1) {
				return size;
			} else {
				size = 0;
				if ((bitField0 & 1) == 1)
					size += com.google.protobuf.CodedOutputStream.computeBytesSize(1, getSidBytes());
				if ((bitField0 & 2) == 2)
					size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, uin);
				if ((bitField0 & 4) == 4)
					size += com.google.protobuf.CodedOutputStream.computeBytesSize(3, getImeiBytes());
				if ((bitField0 & 8) == 8)
					size += com.google.protobuf.CodedOutputStream.computeInt32Size(4, version);
				if ((bitField0 & 0x10) == 16)
					size += com.google.protobuf.CodedOutputStream.computeBytesSize(5, getOsBytes());
				if ((bitField0 & 0x20) == 32)
					size += com.google.protobuf.CodedOutputStream.computeInt32Size(6, scene);
				if ((bitField0 & 0x40) == 64)
					size += com.google.protobuf.CodedOutputStream.computeInt64Size(7, clientId);
				size += unknownFields.getSerializedSize();
				memoizedSize = size;
				return size;
			}
		}

		/**
		 * Ignores this instance and returns an empty builder through newBuilder; toBuilder is the
		 * method that copies field values.
		 */
		public Builder createBuilder() {
			return newBuilder();
		}

		public static Builder newBuilder() {
			return defaultInstance.copyToBuilder();
		}

		/**
		 * The default instance has nothing present, so its merge is skipped; any other instance is
		 * copied field by field through Builder.mergeFrom.
		 */
		public Builder copyToBuilder() {
			return this != defaultInstance ? (new Builder()).mergeFrom(this)
					: new Builder();
		}

		/**
		 * Creates a builder attached to parent, to which the library's onChanged calls report
		 * edits.
		 */
		protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		public static BaseRequest getDefaultInstance() {
			return defaultInstance;
		}

		@Override
		public Parser<BaseRequest> getParserForType() {
			return parser;
		}

		public BaseRequest getDefaultInstanceValue() {
			return defaultInstance;
		}

		/**
		 * Setters store a value and set its presence bit, and buildPartial snapshots both into a
		 * new BaseRequest. Values are copied out rather than shared through a mutable object, so
		 * setters called after building don't alter messages already built.
		 */
		public static final class Builder extends GeneratedMessage.Builder
				implements BaseRequestOrBuilder {

			private Object sid;
			private int uin;
			private Object imei;
			private int version;
			private Object os;
			private int scene;

			private long clientId;

			/**
			 * Uses the same bit layout as BaseRequest.bitField0, which lets buildPartial carry
			 * bits across one for one.
			 */
			private int bitField0;

			@Override
			protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
				return baseRequestFieldAccessorTable.ensureFieldAccessorsInitialized(BaseRequest.class,
						Builder.class);
			}

			/**
			 * Strings start at "" so buildPartial never copies null into a message; clientId
			 * relies on Java's default 0.
			 */
			private Builder() {
				sid = "";
				uin = 0;
				imei = "";
				version = 0;
				os = "";
				scene = 0;
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent) {
				super(parent);
				sid = "";
				uin = 0;
				imei = "";
				version = 0;
				os = "";
				scene = 0;
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (alwaysUseFieldBuilders)
					;
			}

			@Override
			public com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
				return baseRequestDescriptor;
			}

			public BaseRequest getDefaultInstanceForType() {
				return BaseRequest.getDefaultInstance();
			}

			/**
			 * Throws the library's uninitialized-message exception only if result.isInitialized()
			 * is false; BaseRequest.isInitialized checks no fields.
			 */
			public BaseRequest build() {
				BaseRequest result = buildPartial();
				if (!result.isInitialized())
					throw newUninitializedMessageException(result);
				else
					return result;
			}

			/**
			 * Copies every value unconditionally but carries over only the bits that were set, so
			 * an unset field reaches the message as its builder default with hasX false. Example:
			 * after setUin(3) alone, bitField0 is 2, the result has uin 3 and hasUin true, and sid
			 * is "" with hasSid false.
			 */
			public BaseRequest buildPartial() {
				BaseRequest result = new BaseRequest(this);
				int from_bitField0_ = bitField0;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 1) == 1)
					to_bitField0_ |= 1;
				result.sid = sid;
				if ((from_bitField0_ & 2) == 2)
					to_bitField0_ |= 2;
				result.uin = uin;
				if ((from_bitField0_ & 4) == 4)
					to_bitField0_ |= 4;
				result.imei = imei;
				if ((from_bitField0_ & 8) == 8)
					to_bitField0_ |= 8;
				result.version = version;
				if ((from_bitField0_ & 0x10) == 16)
					to_bitField0_ |= 0x10;
				result.os = os;
				if ((from_bitField0_ & 0x20) == 32)
					to_bitField0_ |= 0x20;
				result.scene = scene;
				if ((from_bitField0_ & 0x40) == 64)
					to_bitField0_ |= 0x40;
				result.clientId = clientId;
				result.bitField0 = to_bitField0_;
				onBuilt();
				return result;
			}

			/**
			 * BaseRequest takes the typed path; any other message type goes through the library's
			 * reflective merge.
			 */
			public Builder mergeFrom(Message other) {
				if (other instanceof BaseRequest)
					return mergeFrom((BaseRequest) other);
				else
					super.mergeFrom(other);
				return this;
			}

			/**
			 * Overwrites only fields present in other, leaves the rest of this builder alone and
			 * merges other's unknown fields. String fields copy the raw object, String or
			 * ByteString, without conversion, while numeric fields go through their setters, which
			 * set the same bits.
			 */
			public Builder mergeFrom(BaseRequest other) {
				if (other == BaseRequest.getDefaultInstance())
					return this;
				if (other.hasSid()) {
					bitField0 |= 1;
					sid = other.sid;
					onChanged();
				}
				if (other.hasUin())
					setUin(other.getUin());
				if (other.hasImei()) {
					bitField0 |= 4;
					imei = other.imei;
					onChanged();
				}
				if (other.hasVersion())
					setVersion(other.getVersion());
				if (other.hasOs()) {
					bitField0 |= 0x10;
					os = other.os;
					onChanged();
				}
				if (other.hasScene())
					setScene(other.getScene());
				if (other.hasClientId())
					setClientId(other.getClientId());
				mergeUnknownFields(other.unknownFields);
				onChanged();
				return this;
			}

			@Override
			public final boolean isInitialized() {
				return true;
			}

			/**
			 * Merges even on failure. When parsing throws, the partial message from
			 * getUnfinishedMessage is merged in the finally block before the exception propagates,
			 * so fields read before the error stay in the builder. If no partial message came
			 * back, parsedMessage stays null and nothing is merged.
			 */
			public Builder mergeFrom(com.google.protobuf.CodedInputStream input, ExtensionRegistryLite extensionRegistry)
					throws IOException {
				BaseRequest parsedMessage = null;
				try {
					parsedMessage = BaseRequest.parser.parsePartialFrom(
							input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (BaseRequest) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null)
						mergeFrom(parsedMessage);
				}
				return this;
			}

			/**
			 * Null is rejected so the field never holds null; the String is kept as-is and turned
			 * into bytes only when the built message first serializes or calls getSidBytes.
			 */
			public Builder setSid(String value) {
				if (value == null)
					throw new NullPointerException();
				bitField0 |= 1;
				sid = value;
				onChanged();
				return this;
			}

			/**
			 * The bit is set even for 0, so the value is always written once built.
			 */
			public Builder setUin(int value) {
				bitField0 |= 2;
				uin = value;
				onChanged();
				return this;
			}

			public Builder setImei(String value) {
				if (value == null)
					throw new NullPointerException();
				bitField0 |= 4;
				imei = value;
				onChanged();
				return this;
			}

			public Builder setVersion(int value) {
				bitField0 |= 8;
				version = value;
				onChanged();
				return this;
			}

			public Builder setOs(String value) {
				if (value == null)
					throw new NullPointerException();
				bitField0 |= 0x10;
				os = value;
				onChanged();
				return this;
			}

			public Builder setScene(int value) {
				bitField0 |= 0x20;
				scene = value;
				onChanged();
				return this;
			}

			/**
			 * clientId is written as an int64 varint, so a negative value takes 10 bytes plus its
			 * tag.
			 */
			public Builder setClientId(long value) {
				bitField0 |= 0x40;
				clientId = value;
				onChanged();
				return this;
			}

		}

	}

	public interface BaseResponseOrBuilder extends MessageOrBuilder {
	}

	/**
	 * Two-field message with the same parse, presence and caching scheme as BaseRequest, bit 1
	 * marking code and bit 2 marking errorMsg. Unlike BaseRequest it offers a String getter for
	 * its text field and a static parseFrom(byte[]) entry point.
	 */
	public static final class BaseResponse extends GeneratedMessage implements BaseResponseOrBuilder {

		/**
		 * Unwraps failures exactly as BaseRequest.parser does.
		 */
		public static final Parser<BaseResponse> parser = new com.google.protobuf.AbstractParser() {
			public BaseResponse parsePartialFrom(com.google.protobuf.CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				try {
					return new BaseResponse(input, extensionRegistry);
				} catch (RuntimeException e) {
					if (e.getCause() instanceof InvalidProtocolBufferException)
						throw (InvalidProtocolBufferException) e.getCause();
					throw e;
				}
			}
		};

		private static final BaseResponse defaultInstance;
		static {
			defaultInstance = new BaseResponse();
		}

		private int code;
		/**
		 * Holds a String or a ByteString; getErrorMsg and getErrorMsgBytes each store back the
		 * form they produce.
		 */
		private volatile Object errorMsg;
		private byte memoizedIsInitialized;
		private int memoizedSize;
		private int bitField0;

		@Override
		public Message.Builder toBuilder() {
			return copyToBuilder();
		}

		@Override
		public Message getDefaultInstanceForType() {
			return getDefaultInstanceValue();
		}

		@Override
		public Message.Builder newBuilderForType() {
			return createBuilder();
		}

		private BaseResponse(GeneratedMessage.Builder builder) {
			super(builder);
			memoizedIsInitialized = -1;
			memoizedSize = -1;
		}

		private BaseResponse() {
			memoizedIsInitialized = -1;
			memoizedSize = -1;
			code = 0;
			errorMsg = "";
		}

		@Override
		public final UnknownFieldSet getUnknownFields() {
			return unknownFields;
		}

		/**
		 * Tag 8 is field 1 as a varint and 18 is field 2 length-delimited; any other tag,
		 * including field 1 sent with another wire type, is kept as an unknown field.
		 */
		private BaseResponse(com.google.protobuf.CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
			this();
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			boolean done = false;
			try {
				while (!done) {
					try {
						int tag = input.readTag();
						switch (tag) {
						case 0: // '\0'
							done = true;
							break;
						case 8: // '\b'
							bitField0 |= 1;
							code = input.readInt32();
							break;
						case 18: // '\022'
							com.google.protobuf.ByteString bs = input.readBytes();
							bitField0 |= 2;
							errorMsg = bs;
							break;
						default:
							if (!parseUnknownField(input, unknownFields, extensionRegistry,
									tag))
								done = true;
							break;
						}
					} catch (InvalidProtocolBufferException e) {
						throw new RuntimeException(e.setUnfinishedMessage(this));
					} catch (IOException e) {
						throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
					}
				}
			} finally {
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		@Override
		protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
			return baseResponseFieldAccessorTable.ensureFieldAccessorsInitialized(BaseResponse.class,
					Builder.class);
		}

		public boolean hasCode() {
			return (bitField0 & 1) == 1;
		}

		public int getCode() {
			return code;
		}

		public boolean hasErrorMsg() {
			return (bitField0 & 2) == 2;
		}

		/**
		 * Decodes the byte form on each call, unless bs.isValidUtf8() holds. In that case the decoded String
		 * replaces the bytes in errorMsg, so later calls return it directly.
		 */
		public String getErrorMsg() {
			Object ref = errorMsg;
			if (ref instanceof String) {
				return (String) ref;
			} else{
				com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
				String s = bs.toStringUtf8();
				if (bs.isValidUtf8())
					errorMsg = s;
				return s;
			}
		}

		/**
		 * Turns a String back into UTF-8 bytes and caches them, so alternating calls to
		 * getErrorMsg and getErrorMsgBytes convert each time.
		 */
		public com.google.protobuf.ByteString getErrorMsgBytes() {
			Object ref = errorMsg;
			if (ref instanceof String) {
				com.google.protobuf.ByteString b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
				errorMsg = b;
				return b;
			} else {
				return (com.google.protobuf.ByteString) ref;
			}
		}

		@Override
		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			return isInitialized != 1 ? isInitialized != 0
					&& (memoizedIsInitialized = (byte) 1) != 0 : true;
		}

		@Override
		public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
			if ((bitField0 & 1) == 1)
				output.writeInt32(1, code);
			if ((bitField0 & 2) == 2)
				output.writeBytes(2, getErrorMsgBytes());
			unknownFields.writeTo(output);
		}

		@Override
		public int getSerializedSize() {
			int size = memoizedSize;
			if (size != -1) {
				return size;
			} else {
				size = 0;
				if ((bitField0 & 1) == 1)
					size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, code);
				if ((bitField0 & 2) == 2)
					size += com.google.protobuf.CodedOutputStream.computeBytesSize(2, getErrorMsgBytes());
				size += unknownFields.getSerializedSize();
				memoizedSize = size;
				return size;
			}
		}

		/**
		 * Parses the whole array with the shared parser; malformed bytes raise
		 * InvalidProtocolBufferException instead of returning a partial message.
		 */
		public static BaseResponse parseFrom(byte data[]) throws InvalidProtocolBufferException {
			return parser.parseFrom(data);
		}

		public Builder createBuilder() {
			return newBuilder();
		}

		public static Builder newBuilder() {
			return defaultInstance.copyToBuilder();
		}

		public Builder copyToBuilder() {
			return this != defaultInstance ? (new Builder()).mergeFrom(this)
					: new Builder();
		}

		protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		public static BaseResponse getDefaultInstance() {
			return defaultInstance;
		}

		@Override
		public Parser<BaseResponse> getParserForType() {
			return parser;
		}

		public BaseResponse getDefaultInstanceValue() {
			return defaultInstance;
		}

		/**
		 * Collects code through setCode and errorMsg through mergeFrom, which copies the other
		 * message's raw String or ByteString; buildPartial then moves both values and their bits
		 * into a new BaseResponse.
		 */
		public static final class Builder extends GeneratedMessage.Builder
				implements BaseResponseOrBuilder {

			private int code;
			private Object errorMsg;
			private int bitField0;

			@Override
			protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
				return baseResponseFieldAccessorTable.ensureFieldAccessorsInitialized(BaseResponse.class,
						Builder.class);
			}

			/**
			 * errorMsg starts as "" so a built message never holds null there; code relies on the
			 * default 0.
			 */
			private Builder() {
				errorMsg = "";
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent) {
				super(parent);
				errorMsg = "";
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (alwaysUseFieldBuilders)
					;
			}

			@Override
			public com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
				return baseResponseDescriptor;
			}

			public BaseResponse getDefaultInstanceForType() {
				return BaseResponse.getDefaultInstance();
			}

			public BaseResponse build() {
				BaseResponse result = buildPartial();
				if (!result.isInitialized())
					throw newUninitializedMessageException(result);
				else
					return result;
			}

			public BaseResponse buildPartial() {
				BaseResponse result = new BaseResponse(this);
				int from_bitField0_ = bitField0;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 1) == 1)
					to_bitField0_ |= 1;
				result.code = code;
				if ((from_bitField0_ & 2) == 2)
					to_bitField0_ |= 2;
				result.errorMsg = errorMsg;
				result.bitField0 = to_bitField0_;
				onBuilt();
				return result;
			}

			public Builder mergeFrom(Message other) {
				if (other instanceof BaseResponse)
					return mergeFrom((BaseResponse) other);
				else
					super.mergeFrom(other);
				return this;
			}

			/**
			 * Only present fields overwrite. When other is the default instance the method returns
			 * at once, without touching unknown fields or calling onChanged.
			 */
			public Builder mergeFrom(BaseResponse other) {
				if (other == BaseResponse.getDefaultInstance())
					return this;
				if (other.hasCode())
					setCode(other.getCode());
				if (other.hasErrorMsg()) {
					bitField0 |= 2;
					errorMsg = other.errorMsg;
					onChanged();
				}
				mergeUnknownFields(other.unknownFields);
				onChanged();
				return this;
			}

			@Override
			public final boolean isInitialized() {
				return true;
			}

			/**
			 * Same failure handling as BaseRequest.Builder: a partial parse is merged in before
			 * the exception leaves.
			 */
			public Builder mergeFrom(com.google.protobuf.CodedInputStream input, ExtensionRegistryLite extensionRegistry)
					throws IOException {
				BaseResponse parsedMessage = null;
				try {
					parsedMessage = BaseResponse.parser.parsePartialFrom(
							input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (BaseResponse) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null)
						mergeFrom(parsedMessage);
				}
				return this;
			}

			public Builder setCode(int value) {
				bitField0 |= 1;
				code = value;
				onChanged();
				return this;
			}

		}

	}

	public interface NewNotifyOrBuilder extends MessageOrBuilder {
	}

	/**
	 * Three int32 fields, uin, data and seq, on presence bits 1, 2 and 4 for field numbers 1 to 3;
	 * parsing, building and serializing follow the same steps as BaseRequest.
	 */
	public static final class NewNotify extends GeneratedMessage implements NewNotifyOrBuilder {

		public static final Parser<NewNotify> parser = new com.google.protobuf.AbstractParser() {
			public NewNotify parsePartialFrom(com.google.protobuf.CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
				try {
					return new NewNotify(input, extensionRegistry);
				} catch (RuntimeException e) {
					if (e.getCause() instanceof InvalidProtocolBufferException)
						throw (InvalidProtocolBufferException) e.getCause();
					throw e;
				}
			}
		};

		private static final NewNotify defaultInstance;
		static {
			defaultInstance = new NewNotify();
		}

		private int uin;
		private int data;
		private int seq;
		private byte memoizedIsInitialized;
		private int memoizedSize;
		private int bitField0;

		@Override
		public Message.Builder toBuilder() {
			return copyToBuilder();
		}

		@Override
		public Message getDefaultInstanceForType() {
			return getDefaultInstanceValue();
		}

		@Override
		public Message.Builder newBuilderForType() {
			return createBuilder();
		}

		private NewNotify(GeneratedMessage.Builder builder) {
			super(builder);
			memoizedIsInitialized = -1;
			memoizedSize = -1;
		}

		private NewNotify() {
			memoizedIsInitialized = -1;
			memoizedSize = -1;
			uin = 0;
			data = 0;
			seq = 0;
		}

		@Override
		public final UnknownFieldSet getUnknownFields() {
			return unknownFields;
		}

		/**
		 * Tags 8, 16 and 24 are fields 1, 2 and 3 with varint wire type, each computed as number *
		 * 8 + 0.
		 */
		private NewNotify(com.google.protobuf.CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
			this();
			UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
			boolean done = false;
			try {
				while (!done) {
					try {
						int tag = input.readTag();
						switch (tag) {
						case 0: // '\0'
							done = true;
							break;
						case 8: // '\b'
							bitField0 |= 1;
							uin = input.readInt32();
							break;
						case 16: // '\020'
							bitField0 |= 2;
							data = input.readInt32();
							break;
						case 24: // '\030'
							bitField0 |= 4;
							seq = input.readInt32();
							break;
						default:
							if (!parseUnknownField(input, unknownFields, extensionRegistry,
									tag))
								done = true;
							break;
						}
					} catch (InvalidProtocolBufferException e) {
						throw new RuntimeException(e.setUnfinishedMessage(this));
					} catch (IOException e) {
						throw new RuntimeException((new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this));
					}
				}
			} finally {
				this.unknownFields = unknownFields.build();
				makeExtensionsImmutable();
			}
		}

		@Override
		protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
			return newNotifyFieldAccessorTable.ensureFieldAccessorsInitialized(NewNotify.class,
					Builder.class);
		}

		public boolean hasUin() {
			return (bitField0 & 1) == 1;
		}

		public int getUin() {
			return uin;
		}

		public boolean hasData() {
			return (bitField0 & 2) == 2;
		}

		public int getData() {
			return data;
		}

		public boolean hasSeq() {
			return (bitField0 & 4) == 4;
		}

		public int getSeq() {
			return seq;
		}

		@Override
		public final boolean isInitialized() {
			byte isInitialized = memoizedIsInitialized;
			return isInitialized != 1 ? isInitialized != 0
					&& (memoizedIsInitialized = (byte) 1) != 0 : true;
		}

		@Override
		public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
			if ((bitField0 & 1) == 1)
				output.writeInt32(1, uin);
			if ((bitField0 & 2) == 2)
				output.writeInt32(2, data);
			if ((bitField0 & 4) == 4)
				output.writeInt32(3, seq);
			unknownFields.writeTo(output);
		}

		/**
		 * Example: uin = 1 and data = 300 with seq unset give 2 + 3 = 5 bytes, since 300 needs two
		 * varint bytes after its one-byte tag.
		 */
		@Override
		public int getSerializedSize() {
			int size = memoizedSize;
			if (size != -1) {
				return size;
			} else {
				size = 0;
				if ((bitField0 & 1) == 1)
					size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, uin);
				if ((bitField0 & 2) == 2)
					size += com.google.protobuf.CodedOutputStream.computeInt32Size(2, data);
				if ((bitField0 & 4) == 4)
					size += com.google.protobuf.CodedOutputStream.computeInt32Size(3, seq);
				size += unknownFields.getSerializedSize();
				memoizedSize = size;
				return size;
			}
		}

		public static NewNotify parseFrom(byte data[]) throws InvalidProtocolBufferException {
			return parser.parseFrom(data);
		}

		public Builder createBuilder() {
			return newBuilder();
		}

		public static Builder newBuilder() {
			return defaultInstance.copyToBuilder();
		}

		public Builder copyToBuilder() {
			return this != defaultInstance ? (new Builder()).mergeFrom(this)
					: new Builder();
		}

		protected Builder newBuilderForType(GeneratedMessage.BuilderParent parent) {
			Builder builder = new Builder(parent);
			return builder;
		}

		public static NewNotify getDefaultInstance() {
			return defaultInstance;
		}

		@Override
		public Parser<NewNotify> getParserForType() {
			return parser;
		}

		public NewNotify getDefaultInstanceValue() {
			return defaultInstance;
		}

		/**
		 * With no string fields, the constructors set no values; all three ints start at Java's
		 * default 0 with no bits set.
		 */
		public static final class Builder extends GeneratedMessage.Builder
				implements NewNotifyOrBuilder {

			private int bitField0;
			private int uin;
			private int data;
			private int seq;

			@Override
			protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
				return newNotifyFieldAccessorTable.ensureFieldAccessorsInitialized(NewNotify.class,
						Builder.class);
			}

			private Builder() {
				maybeForceBuilderInitialization();
			}

			private Builder(GeneratedMessage.BuilderParent parent) {
				super(parent);
				maybeForceBuilderInitialization();
			}

			private void maybeForceBuilderInitialization() {
				if (alwaysUseFieldBuilders)
					;
			}

			@Override
			public com.google.protobuf.Descriptors.Descriptor getDescriptorForType() {
				return newNotifyDescriptor;
			}

			public NewNotify getDefaultInstanceForType() {
				return NewNotify.getDefaultInstance();
			}

			public NewNotify build() {
				NewNotify result = buildPartial();
				if (!result.isInitialized())
					throw newUninitializedMessageException(result);
				else
					return result;
			}

			/**
			 * Example: after setSeq(9) only, the result has bitField0 4 and seq 9, while uin and
			 * data are 0 with hasUin and hasData false.
			 */
			public NewNotify buildPartial() {
				NewNotify result = new NewNotify(this);
				int from_bitField0_ = bitField0;
				int to_bitField0_ = 0;
				if ((from_bitField0_ & 1) == 1)
					to_bitField0_ |= 1;
				result.uin = uin;
				if ((from_bitField0_ & 2) == 2)
					to_bitField0_ |= 2;
				result.data = data;
				if ((from_bitField0_ & 4) == 4)
					to_bitField0_ |= 4;
				result.seq = seq;
				result.bitField0 = to_bitField0_;
				onBuilt();
				return result;
			}

			public Builder mergeFrom(Message other) {
				if (other instanceof NewNotify)
					return mergeFrom((NewNotify) other);
				else
					super.mergeFrom(other);
				return this;
			}

			/**
			 * All three fields merge through their setters, so each present value also sets the
			 * matching bit in this builder.
			 */
			public Builder mergeFrom(NewNotify other) {
				if (other == NewNotify.getDefaultInstance())
					return this;
				if (other.hasUin())
					setUin(other.getUin());
				if (other.hasData())
					setData(other.getData());
				if (other.hasSeq())
					setSeq(other.getSeq());
				mergeUnknownFields(other.unknownFields);
				onChanged();
				return this;
			}

			@Override
			public final boolean isInitialized() {
				return true;
			}

			public Builder mergeFrom(com.google.protobuf.CodedInputStream input, ExtensionRegistryLite extensionRegistry)
					throws IOException {
				NewNotify parsedMessage = null;
				try {
					parsedMessage = NewNotify.parser.parsePartialFrom(
							input, extensionRegistry);
				} catch (InvalidProtocolBufferException e) {
					parsedMessage = (NewNotify) e.getUnfinishedMessage();
					throw e;
				} finally {
					if (parsedMessage != null)
						mergeFrom(parsedMessage);
				}
				return this;
			}

			public Builder setUin(int value) {
				bitField0 |= 1;
				uin = value;
				onChanged();
				return this;
			}

			public Builder setData(int value) {
				bitField0 |= 2;
				data = value;
				onChanged();
				return this;
			}

			public Builder setSeq(int value) {
				bitField0 |= 4;
				seq = value;
				onChanged();
				return this;
			}

		}

	}

	/**
	 * Returns the descriptor stored by the assigner during the static block; each message
	 * descriptor below is read from it by index.
	 */
	public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
		return fileDescriptor;
	}

	/**
	 * Filled by the assigner callback inside internalBuildGeneratedFileFrom rather than by a
	 * direct assignment.
	 */
	private static com.google.protobuf.Descriptors.FileDescriptor fileDescriptor;
	private static com.google.protobuf.Descriptors.Descriptor baseRequestDescriptor;
	private static GeneratedMessage.FieldAccessorTable baseRequestFieldAccessorTable;
	private static com.google.protobuf.Descriptors.Descriptor baseResponseDescriptor;
	private static GeneratedMessage.FieldAccessorTable baseResponseFieldAccessorTable;
	private static com.google.protobuf.Descriptors.Descriptor newNotifyDescriptor;
	private static GeneratedMessage.FieldAccessorTable newNotifyFieldAccessorTable;

	static {
		// Serialized file descriptor in protobuf's own encoding. It must list the messages in the
		// same order as the get(0), get(1) and get(2) lookups below, and their fields in the order
		// of each accessor-name array.
		String descriptorData[] = {
				"\n\032proto_data/Procotocl.proto\"t\n\013BaseRequest\022\013\n\003sid\030\001 \001(\t\022\013\n"
				+ "\003uin\030\002 \001(\005\022\f\n\004imei\030\003 \001(\t\022\017\n\007version\030\004 \001(\005\022\n\n\002os\030"
				+ "\005 \001(\t\022\r\n\005scene\030\006 \001(\005\022\021\n\tclient_id\030\007 \001(\003\"/\n\014BaseRe"
				+ "sponse\022\f\n\004code\030\001 \001(\005\022\021\n\terror_msg\030\002 \001(\t\"3\n\tNewNo"
				+ "tify\022\013\n\003uin\030\001 \001(\005\022\f\n\004data\030\002 \001(\005\022\013\n\003seq\030\003 \001(\005B("
				+ "\n\033com.example.proxy.procotoclB\tProcotocl"
		};
		// The library calls assignDescriptors with the built root; returning null tells it that no
		// extension registry is needed.
		com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
					public ExtensionRegistry assignDescriptors(com.google.protobuf.Descriptors.FileDescriptor root) {
						ProtocolOuterClass.fileDescriptor = root;
						return null;
					}
		};
		// The empty array means the descriptor depends on no other files. Once this call returns,
		// fileDescriptor is set, which the getDescriptor() calls that follow depend on.
		com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
						descriptorData, new com.google.protobuf.Descriptors.FileDescriptor[0],
						assigner);
		baseRequestDescriptor = (com.google.protobuf.Descriptors.Descriptor) getDescriptor().getMessageTypes()
				.get(0);
		// Names are paired with the descriptor's fields by position, so adding a field means
		// extending this array in field-number order.
		baseRequestFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
				baseRequestDescriptor, new String[] { "Sid", "Uin", "Imei",
						"Version", "Os", "Scene", "ClientId" });
		baseResponseDescriptor = (com.google.protobuf.Descriptors.Descriptor) getDescriptor()
				.getMessageTypes().get(1);
		baseResponseFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
				baseResponseDescriptor, new String[] { "Code", "ErrorMsg" });
		newNotifyDescriptor = (com.google.protobuf.Descriptors.Descriptor) getDescriptor()
				.getMessageTypes().get(2);
		newNotifyFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(
				newNotifyDescriptor, new String[] { "Uin", "Data", "Seq" });
	}

}
