package com.prilero.androidshared.builder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.api.data.result.GenericGsonListResult;
import com.cymelia.courier.api.data.result.GenericGsonResult;

import java.lang.reflect.Type;

/**
 * A JSON builder which creates GSON instances for serialization and
 * deserialization. Without strategies nothing is excluded; it is up to the
 * user to explicitly register for exclusion via constructors.
 * 
 */
public class MMJsonBuilder {

	/**
	 * Either may be null. A null strategy means a plain Gson with nothing excluded.
	 */
	private MMSerializerDeserializerInclusionStrategy serializerStrategy;
	private MMSerializerDeserializerInclusionStrategy deserializerStrategy;

	public MMJsonBuilder() {
	}

	/**
	 * This constructor takes 2 instances of
	 * MMSerializerDeserializerInclusionStrategy, one for serialization and
	 * another for deserialization
	 * 
	 * @param s
	 *            serialization
	 * @param d
	 *            deserialization
	 */
	public MMJsonBuilder(MMSerializerDeserializerInclusionStrategy s,
			MMSerializerDeserializerInclusionStrategy d) {
		serializerStrategy = s;
		deserializerStrategy = d;
	}

	/**
	 * This method is used to convert a json string to a POJO
	 * 
	 * @param <T>
	 * @param json
	 * @param clazzOfT
	 * @return
	 */
	public <T> T getEntityForJson(final String json, final Class<T> clazzOfT) {

		T obj = null;
		try {
			// Every method builds a new Gson per call. On any error it logs and returns null
			// rather than throwing.
			obj = getGSON(deserializerStrategy).fromJson(json, clazzOfT);
		} catch (Exception e) {
			MMLogger.logError("XeroxCourier",
					String.format("%s  ", this.getClass().getName()), e);
		}
		return obj;
	}

	/**
	 * This method is used to convert a json string to a POJO
	 * 
	 * @param <T>
	 * @param json
	 * @param type
	 * @return
	 */
	public <T> T getEntityForJson(final String json, final Type type) {

		T obj = null;
		try {
			// With a Type, T is unchecked. A result of another class is not caught here; it fails
			// with ClassCastException where the caller assigns it.
			obj = getGSON(deserializerStrategy).fromJson(json, type);
		} catch (Exception e) {
			MMLogger.logError("XeroxCourier",
					String.format("%s  ", this.getClass().getName()), e);
		}
		return obj;

	}

	/**
	 * This method is used to convert a POJO to a json string
	 * 
	 * @param <T>
	 * @param entity
	 * @return
	 */
	public <T> String getJsonForEntity(final Object entity) {
		String jsonEquivalent = null;
		try {
			// Serialization uses serializerStrategy and deserialization uses deserializerStrategy.
			// The same object may be passed as both.
			jsonEquivalent = getGSON(serializerStrategy).toJson(entity);
		} catch (Exception e) {
			MMLogger.logError("XeroxCourier",
					String.format("%s  ", this.getClass().getName()), e);
		}

		return jsonEquivalent;
	}

	/**
	 * This method is used to convert a POJO to a json string
	 * 
	 * @param entity
	 * @param type
	 * @return
	 */
	public String getJsonForEntity(final Object entity, final Type type) {
		String jsonEquivalent = null;
		try {
			jsonEquivalent = getGSON(serializerStrategy).toJson(entity, type);
		} catch (Exception e) {
			MMLogger.logError("XeroxCourier",
					String.format("%s  ", this.getClass().getName()), e);
		}

		return jsonEquivalent;
	}

	/**
	 * * This method is used to convert a json string into a list of types T. P
	 * is a wrapper and T the actual type. Paginated/Wrapped JSONs are taken
	 * care of by this method by sending the wrapper and the actual type
	 * 
	 * @param json
	 * @param type
	 * @return
	 */
	public <T> GenericGsonListResult<T> getListOfTypeForJson(String json,
			Type type) {

		GenericGsonListResult<T> genericGsonListResult = null;

		try {
			// type must describe a GenericGsonListResult. Otherwise the cast fails inside this
			// try, and null is returned after logging.
			genericGsonListResult = getGSON(deserializerStrategy).fromJson(
					json, type);
		} catch (Exception e) {
			MMLogger.logError("XeroxCourier",
					String.format("%s  ", this.getClass().getName()), e);
		}

		return genericGsonListResult;
	}

	/**
	 * These methods are used to convert a JSON String to a specific class. P is
	 * the wrapper and T is the actual class which needs to be serialized
	 * 
	 * @param json
	 * @param type
	 * @return
	 */
	public <T> GenericGsonResult<T> getTypeForJson(String json, Type type) {
		GenericGsonResult<T> genericGson = null;

		try {
			// type must describe a GenericGsonResult. Otherwise null is returned after logging.
			genericGson = getGSON(deserializerStrategy).fromJson(json, type);
		} catch (Exception e) {
			MMLogger.logError("XeroxCourier",
					String.format("%s  ", this.getClass().getName()), e);
		}
		return genericGson;
	}

	/**
	 * This method is used for building GSON objects based on the inclusion and
	 * exclusion strategies passed
	 * 
	 * @param strategy
	 * @return
	 */
	private Gson getGSON(
			MMSerializerDeserializerInclusionStrategy strategy) {
		// If we never supplied a Strategy, return a simple GSON instance to the
		// user
		if (strategy == null) {
			return new Gson();
		} else {
			// Create a GSON object with exclusion strategies
			Gson gson = new GsonBuilder().setExclusionStrategies(strategy)
					.create();
			return gson;
		}
	}
}
