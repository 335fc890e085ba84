/*
 * Integration tests that store Car objects holding lists of Tire objects through MMDbService. They
 * check what comes back when reading by class, querying by tire name, editing, deleting and
 * changing activation depth. Fixtures are built fresh by private helpers: getCars yields five
 * cars, each with its own five tires named Brand 0 to Brand 4, and getCarWithTires yields one such
 * car. Several tests read back with get(0) and compare only the model, so they need at least one
 * Car stored.
 */
package com.prilero.androidshared.tests.integration;

import com.db4o.query.Query;
import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.tests.MMAbstractIntegrationTestBase;
import com.prilero.androidshared.tests.dbmodels.Car;
import com.prilero.androidshared.tests.dbmodels.Tire;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.junit.Test;

public class DB4OTestFixture extends MMAbstractIntegrationTestBase {
    /**
     * Tire count per generated list; the edit test indexes tire 3, so this must stay at least 4.
     */
    private int numberOfTires = 5;

    @Test
    public void canSaveCarToDb(){
        Car car = getCar();
        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(5);

        dbService.Save(car);

        // get(0) needs at least one stored Car.
        Car savedCar = dbService.Get(Car.class).get(0);

        Assert.assertNotNull(savedCar);
        Assert.assertEquals(savedCar.model, car.model);
    }

    @Test
    public void canSaveCarsToDB(){
        MMDbService dbs = new MMDbService();

        dbs.Save(getCars());

        List<Car> carsFromDb = dbs.Get(Car.class);

        Assert.assertNotNull(carsFromDb);

        for (Car car : carsFromDb){
            Assert.assertNotNull(car.model);
        }
    }

    @Test
    public void canSaveCarWithTiresToDb(){
        Car car = getCarWithTires();

        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(5);

        dbService.Save(car);

        Car savedCar = dbService.Get(Car.class).get(0);

        Assert.assertNotNull(savedCar);
        Assert.assertEquals(savedCar.model, car.model);
        Assert.assertNotNull(savedCar.tires);
        Assert.assertTrue(savedCar.tires.size() > 0);
    }

    @Test
    public void canGetTiresWithCars(){
        MMDbService dbs = new MMDbService();
        dbs.Save(getCars());

        List<Car> carsFromDb = dbs.Get(Car.class);

        for (Car car : carsFromDb){
            Assert.assertNotNull(car.tires);
        }
    }

    @Test
    public void canChangeTireData(){
        String newTireName = "Michelin";

        MMDbService dbs = new MMDbService();
        dbs.Save(getCars());

        // Renames the fourth tire of the third car read back, then saves a freshly built list; the
        // assertion expects exactly one tire in the store to carry the new name afterwards.
        dbs.Get(Car.class).get(2).tires.get(3).name = newTireName;
        dbs.Save(getCars());
        List<Car> carsFromDbWithTireChange = dbs.Get(Car.class);

        int countOfTireChanges = 0;

        for (Car car : carsFromDbWithTireChange){
            for (Tire tire : car.tires){
                if (tire.name.equalsIgnoreCase(newTireName)){
                    countOfTireChanges++;
                }
            }
        }

        Assert.assertEquals(1, countOfTireChanges);
    }

    @Test
    public void activationDepthAffectsReadsOfTires(){
        MMDbService dbs = new MMDbService();
        dbs.Save(getCars());
        // The database is closed before each depth change, and each following Get is expected to
        // use the new depth: depth 1 must still yield a tires list, depth 0 none.
        dbs.closeDb();
        dbs.setActivationDepth(1);

        List<Car> carsFromDb = dbs.Get(Car.class);

        for (Car car : carsFromDb){
            Assert.assertNotNull(car.tires);
        }

        dbs.closeDb();

        dbs.setActivationDepth(0);

        List<Car> carsFromDbWithNoTires = dbs.Get(Car.class);

        for (Car car : carsFromDbWithNoTires){
            Assert.assertNull(car.tires);
        }
    }

    @Test
    public void canGetCarWithTiresWithSpecificName(){
        Car car = getCarWithTires();

        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(5);

        dbService.Save(car);

        // A db4o SODA query: constrain to Car, then descend into each car's tires and their name
        // field to match Brand 0.
        Query q = dbService.ObjectContainer().query();
        q.constrain(Car.class);
        String tireBrand = "Brand 0";
        q.descend("tires").descend("name").constrain(tireBrand);

        List<Car> cars = (List<Car>)q.execute();

        Assert.assertNotNull(cars);
        Assert.assertFalse(cars.isEmpty());

        // stop at the first matching tire of any car
        carLoop:
        for (Car c : cars){
            for (Tire t : c.tires){
                if (t.name.equalsIgnoreCase(tireBrand)){
                    Assert.assertEquals(tireBrand, t.name);
                    break carLoop;
                }
            }
        }
    }

    @Test
    public void canDeleteTireFromCar(){
        Car car = getCarWithTires();

        MMDbService dbService = new MMDbService();
        dbService.setActivationDepth(5);
        dbService.Save(car);

        List<Car> cars = dbService.Get(Car.class);
        List<Tire> tires = dbService.Get(Tire.class);

        int numberOfTiresInCarBeforeDelete = cars.get(0).tires.size();
        int numberOfTiresBeforeDelete = tires.size();

        // Removes the car's first tire from its list; the test then expects one fewer tire both on
        // the car and among all stored Tire objects.
        dbService.DeleteFromList(cars.get(0), cars.get(0).tires, Arrays.asList(cars.get(0).tires.get(0)), true);

        cars = dbService.Get(Car.class);
        tires = dbService.Get(Tire.class);

        Assert.assertEquals(numberOfTiresInCarBeforeDelete - 1, cars.get(0).tires.size());
        Assert.assertEquals(numberOfTiresBeforeDelete - 1, tires.size());
    }

    @Test
    public void settingActivationDepthDoesntCauseNPEPriorToFirstReadFromDb() throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        MMDbService dbs = new MMDbService();

        dbs.closeDb();

        // Reflection nulls the service's private container and configuration fields; the test
        // passes if setActivationDepth then throws nothing. The field names must match MMDbService
        // exactly, or getDeclaredField throws.
        Field objectContainerField = MMDbService.class.getDeclaredField("objectContainer");
        objectContainerField.setAccessible(true);
        objectContainerField.set(dbs, null);

        Field configurationField = MMDbService.class.getDeclaredField("configuration");
        configurationField.setAccessible(true);
        configurationField.set(dbs, null);

        dbs.setActivationDepth(1);
    }

    private List<Tire> getTires(){
        List<Tire> tires = new ArrayList<Tire>();
        for (int i = 0; i < numberOfTires; i++){
            Tire tire = new Tire();
            // Names run from Brand 0 to Brand 4, so Brand 0 is the name the query test searches
            // for.
            tire.name = String.format("Brand %s", String.valueOf(i));
            tires.add(tire);
        }
        return tires;
    }

    private Car getCar(){
        Car car = new Car();
        car.model = "Corolla";
        car.name = "Toyota";
        return car;
    }

    private Car getCarWithTires(){
        Car car = new Car();
        car.model = "Corolla";
        car.name = "Toyota";
        car.tires = getTires();
        return car;
    }

    private List<Car> getCars(){
        List<Car> cars = new ArrayList<Car>();
        int numberOfCars = 5;
        for (int i = 0; i < numberOfCars; i++){
            Car newCar = new Car();
            // Ids and names are the loop index as text; for example, car 2 gets id "2" and model
            // "Model 2".
            newCar.id = String.valueOf(i);
            newCar.model = String.format("Model %s", String.valueOf(i));
            newCar.name = String.format("Name %s", String.valueOf(i));
            // Each car gets its own new tire list, so no Tire object is shared between cars.
            newCar.tires = getTires();
            cars.add(newCar);
        }
        return cars;
    }
}
