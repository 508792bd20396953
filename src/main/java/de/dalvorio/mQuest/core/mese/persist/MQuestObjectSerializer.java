package de.dalvorio.mQuest.core.mese.persist;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.IBQuestionnaire;
import de.dalvorio.mQuest.services.sync.to.QuestionnaireContainer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The stored form of a questionnaire: the UTF-8 JSON of the questionnaire object, preceded by its
 * length in bytes (an int). The JSON is written from the fields of the objects and names the class
 * of every non-final value, so that reading gives back the same object tree. Hashtables are
 * written as a list of key, value pairs in the order of their keys, so that keys keep their type
 * and a SortedHashtable its order.
 */
public final class MQuestObjectSerializer {

	private static final ObjectMapper MAPPER = createMapper();

	private MQuestObjectSerializer() {
	}

	/**
	 * Writes the questionnaire of the container.
	 */
	public static void serializeQuestionnaire(QuestionnaireContainer container, DataOutputStream out) throws IOException {
		byte[] json = MAPPER.writerFor(Object.class).writeValueAsBytes(container.getQuestionnaire());
		out.writeInt(json.length);
		out.write(json);
		out.flush();
	}

	/**
	 * Reads a questionnaire written by {@link #serializeQuestionnaire(QuestionnaireContainer, DataOutputStream)}.
	 */
	public static IBQuestionnaire deserializeQuestionnaire(DataInputStream in) throws IOException {
		byte[] json = new byte[in.readInt()];
		in.readFully(json);
		return (IBQuestionnaire) MAPPER.readValue(new String(json, StandardCharsets.UTF_8), Object.class);
	}

	private static ObjectMapper createMapper() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
		mapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.activateDefaultTyping(BasicPolymorphicTypeValidator.builder()
				.allowIfSubType("de.dalvorio.")
				.allowIfSubType("java.lang.")
				.allowIfSubType("java.util.")
				.allowIfSubType("java.math.")
				.allowIfSubTypeIsArray()
				.build(), ObjectMapper.DefaultTyping.NON_FINAL, JsonTypeInfo.As.PROPERTY);
		SimpleModule module = new SimpleModule();
		module.addSerializer(Hashtable.class, new HashtableSerializer());
		module.addDeserializer(Hashtable.class, new HashtableDeserializer<Hashtable>(Hashtable.class));
		module.addDeserializer(SortedHashtable.class, new HashtableDeserializer<SortedHashtable>(SortedHashtable.class));
		mapper.registerModule(module);
		return mapper;
	}

	/**
	 * Writes a Hashtable as <code>[key1, value1, key2, value2, ...]</code>, each key and value
	 * with its type.
	 */
	@SuppressWarnings("rawtypes")
	private static class HashtableSerializer extends StdSerializer<Hashtable> {

		private static final long serialVersionUID = 1L;

		HashtableSerializer() {
			super(Hashtable.class);
		}

		@Override
		public void serialize(Hashtable value, JsonGenerator gen, SerializerProvider provider) throws IOException {
			gen.writeStartArray();
			writeEntries(value, gen, provider);
			gen.writeEndArray();
		}

		@Override
		public void serializeWithType(Hashtable value, JsonGenerator gen, SerializerProvider provider, TypeSerializer typeSer)
				throws IOException {
			// The type goes into a wrapper array, as for any other list: [class, [entries]].
			gen.writeStartArray();
			gen.writeString(value.getClass().getName());
			serialize(value, gen, provider);
			gen.writeEndArray();
		}

		private void writeEntries(Hashtable value, JsonGenerator gen, SerializerProvider provider) throws IOException {
			for (Enumeration keys = value.keys(); keys.hasMoreElements();) {
				Object key = keys.nextElement();
				writeTyped(key, gen, provider);
				writeTyped(value.get(key), gen, provider);
			}
		}

		private void writeTyped(Object o, JsonGenerator gen, SerializerProvider provider) throws IOException {
			if (o == null) {
				gen.writeNull();
			} else {
				// [class, value] keeps the type of final values (Integer, Long, String) too.
				gen.writeStartArray();
				gen.writeString(o.getClass().getName());
				provider.findTypedValueSerializer(o.getClass(), true, null).serialize(o, gen, provider);
				gen.writeEndArray();
			}
		}
	}

	/**
	 * Reads what {@link HashtableSerializer} writes into a new table of the given class.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static class HashtableDeserializer<T extends Hashtable> extends StdDeserializer<T> {

		private static final long serialVersionUID = 1L;

		private final Class<T> tableClass;

		HashtableDeserializer(Class<T> tableClass) {
			super(tableClass);
			this.tableClass = tableClass;
		}

		@Override
		public T deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
			T table;
			try {
				table = tableClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IOException(e);
			}
			// at START_ARRAY of the entries
			while (p.nextToken() != JsonToken.END_ARRAY) {
				Object key = readTyped(p, ctxt);
				p.nextToken();
				Object value = readTyped(p, ctxt);
				table.put(key, value);
			}
			return table;
		}

		@Override
		public Object deserializeWithType(JsonParser p, DeserializationContext ctxt, TypeDeserializer typeDeserializer) throws IOException {
			// [class, [entries]]
			p.nextToken();
			String className = p.getText();
			p.nextToken();
			Object table;
			if (className.equals(tableClass.getName())) {
				table = deserialize(p, ctxt);
			} else {
				try {
					ctxt.resolveAndValidateSubType(ctxt.constructType(tableClass), className, ctxt.getConfig().getPolymorphicTypeValidator());
					table = ctxt.findContextualValueDeserializer(ctxt.constructType(ctxt.findClass(className)), null).deserialize(p, ctxt);
				} catch (ClassNotFoundException e) {
					throw new IOException(e);
				}
			}
			p.nextToken();
			return table;
		}

		private Object readTyped(JsonParser p, DeserializationContext ctxt) throws IOException {
			if (p.currentToken() == JsonToken.VALUE_NULL)
				return null;
			p.nextToken();
			Class<?> type;
			try {
				ctxt.resolveAndValidateSubType(ctxt.constructType(Object.class), p.getText(), ctxt.getConfig().getPolymorphicTypeValidator());
				type = ctxt.findClass(p.getText());
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			}
			p.nextToken();
			Object value = ctxt.readValue(p, type);
			p.nextToken();
			return value;
		}
	}
}
