package com.prilero.androidshared.db;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.query.Query;
import com.prilero.androidshared.db.encryption.MMDb4oStorage;
import com.prilero.androidshared.tests.TestAdapter;
import com.prilero.androidshared.utils.MMAbstractApplicationAdapter;

import java.io.File;
import java.util.List;

/**
 * Access to the app's local db4o database. Every instance works on one shared container, opened on
 * first use with the configuration of {@link MMDbConfigurationBuilder} and kept open until
 * {@link #closeDb()}, so an object read twice is the same object. The file is encrypted by
 * {@link MMDb4oStorage}; it lives in the app's files folder, or in the working folder in TEST mode.
 */
public class MMDbService extends MMAbstractApplicationAdapter {

    private static final String DB_FILE_NAME = "mmdata.db4o";
    private static final String DB_KEY = "MMDb4oStorageKey";

    private static ObjectContainer objectContainer;
    private static EmbeddedConfiguration configuration;

    /**
     * The shared container, opened if it is not open yet.
     */
    public ObjectContainer ObjectContainer() {
        synchronized (MMDbService.class) {
            if (objectContainer == null) {
                EmbeddedConfiguration config = getConfiguration();
                config.file().storage(new MMDb4oStorage(DB_KEY));
                objectContainer = Db4oEmbedded.openFile(config, getDbFilePath());
            }
            return objectContainer;
        }
    }

    /**
     * Stores the entity (new, or an update of a stored one) and commits.
     */
    public void Save(Object entity) {
        ObjectContainer container = ObjectContainer();
        container.store(entity);
        container.commit();
    }

    /**
     * Stores each entity of the list and commits.
     */
    public void Save(List<?> entities) {
        ObjectContainer container = ObjectContainer();
        for (Object entity : entities) {
            container.store(entity);
        }
        container.commit();
    }

    /**
     * All stored objects of the class, in the order they were first stored.
     */
    public <T> List<T> Get(Class<T> type) {
        Query query = ObjectContainer().query();
        query.constrain(type);
        return query.execute();
    }

    /**
     * The first stored object of the class whose field equals the value, or null.
     */
    public <T> T GetById(Class<T> type, String fieldName, Object value) {
        List<T> result = getByField(type, fieldName, value);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Deletes every stored object of the class.
     */
    public void Delete(Class<?> type) {
        deleteAll(Get(type));
    }

    /**
     * Deletes every stored object of the class whose field equals the value.
     */
    public void DeleteById(Class<?> type, String fieldName, Object value) {
        deleteAll(getByField(type, fieldName, value));
    }

    /**
     * Removes the items from the owner's list, deletes them from the database too when
     * deleteItems is set, and stores the owner.
     */
    public void DeleteFromList(Object owner, List<?> list, List<?> items, boolean deleteItems) {
        ObjectContainer container = ObjectContainer();
        for (Object item : items) {
            list.remove(item);
            if (deleteItems) {
                container.delete(item);
            }
        }
        container.store(owner);
        container.commit();
    }

    /**
     * Closes the shared container; the next call opens it again from the file.
     */
    public void closeDb() {
        synchronized (MMDbService.class) {
            if (objectContainer != null) {
                objectContainer.close();
                objectContainer = null;
            }
        }
    }

    /**
     * How many levels of references the reads fill in, for every instance.
     */
    public void setActivationDepth(int depth) {
        synchronized (MMDbService.class) {
            getConfiguration().common().activationDepth(depth);
        }
    }

    private EmbeddedConfiguration getConfiguration() {
        if (configuration == null) {
            configuration = new MMDbConfigurationBuilder().getConfiguration();
        }
        return configuration;
    }

    private <T> List<T> getByField(Class<T> type, String fieldName, Object value) {
        Query query = ObjectContainer().query();
        query.constrain(type);
        query.descend(fieldName).constrain(value);
        return query.execute();
    }

    private void deleteAll(List<?> entities) {
        ObjectContainer container = ObjectContainer();
        for (Object entity : entities) {
            container.delete(entity);
        }
        container.commit();
    }

    private String getDbFilePath() {
        if (TestAdapter.testMode == TestAdapter.TestModes.TEST) {
            return new File(DB_FILE_NAME).getPath();
        }
        return new File(context.getFilesDir(), DB_FILE_NAME).getPath();
    }
}
