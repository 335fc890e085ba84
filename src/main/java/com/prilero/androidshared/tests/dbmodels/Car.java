/*
 * Test entity with public id, name, model fields and a list of Tire children.
 */
package com.prilero.androidshared.tests.dbmodels;

import com.prilero.androidshared.db.MMIDomainEntity;

import java.util.List;

public class Car implements MMIDomainEntity<Object> {

    public String id;
    public String name;
    public String model;
    public List<Tire> tires;

}
