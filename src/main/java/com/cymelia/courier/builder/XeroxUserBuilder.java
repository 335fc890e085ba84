/*
 * Keeps one locally stored user record in the database through MMDbService. execute dispatches to
 * a fetch, a fetch by id, or a save. When no record exists, the fetch creates and stores a new one
 * with a random UUID id and empty personal details. The save either inserts the given record or
 * copies its data onto the stored one, so repeated saves keep a single row.
 */
package com.cymelia.courier.builder;

import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.api.data.MMIDataRequestType;
import com.prilero.androidshared.db.MMDbService;
import com.cymelia.courier.api.data.request.xerox.XeroxUserGetRequest;
import com.cymelia.courier.api.data.request.xerox.XeroxUserSaveRequest;
import com.cymelia.courier.model.xerox.PersonalDetails;
import com.cymelia.courier.model.xerox.XeroxUser;

import java.util.List;
import java.util.UUID;

public class XeroxUserBuilder extends MMAbstractBuilder {

    public enum MMRequestTypeXeroxUser implements MMIDataRequestType {
        GetXeroxUser,
        GetXeroxUserById,
        SaveXeroxUser
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> MMDataResult<T> execute(MMAbstractDataRequest request) {
        MMDataResult theData = null;
        switch ((MMRequestTypeXeroxUser) request.requestType) {
            case GetXeroxUser:
                theData = getXeroxUser((XeroxUserGetRequest)request);
                break;
            case GetXeroxUserById:
                theData = getXeroxUserById((XeroxUserGetRequest)request);
                break;
            case SaveXeroxUser:
                theData = saveXeroxUser((XeroxUserSaveRequest)request);
                break;
        }
        return theData;
    }

    // -----------------------------------------------------------------------------------------------
    //
    //                                     - Request Handler -
    //
    // -----------------------------------------------------------------------------------------------

    private MMDataResult<XeroxUser> getXeroxUser(MMAbstractDataRequest request) {
        MMDataResult<XeroxUser> result = new MMDataResult<XeroxUser>();
        MMDbService dbs = new MMDbService();

        // When more than one record is stored, neither branch runs and theData stays unset.
        List<XeroxUser> users = dbs.Get(XeroxUser.class);

        if ((users == null) || (users.size() == 0))
        {
            XeroxUser newUser = createNewXeroxUser();
            result.theData = newUser;
        }
        else if ((users != null) && (users.size() == 1))
        {
            XeroxUser user = users.get(0);
            result.theData = user;
        }

        return result;
    }

    private MMDataResult<XeroxUser> getXeroxUserById(XeroxUserGetRequest request) {
        MMDataResult<XeroxUser> result = new MMDataResult<XeroxUser>();
        MMDbService dbs = new MMDbService();

        // Looks the record up by its id column; for an unknown id, theData is whatever GetById
        // returns.
        XeroxUser user = dbs.GetById(XeroxUser.class, "id", request.id);
        result.theData = user;

        return result;
    }

    private MMDataResult<XeroxUser> saveXeroxUser(XeroxUserSaveRequest request) {
        MMDbService dbs = new MMDbService();
        MMDataResult<XeroxUser> result = new MMDataResult<XeroxUser>();

        List<XeroxUser> users = dbs.Get(XeroxUser.class);

        // With no stored record, the incoming object itself is saved and returned. Otherwise its
        // data is copied onto the stored record through copyData, so the stored record keeps its
        // identity.
        if ((users == null) || (users.size() == 0))
        {
            dbs.Save(request.xeroxUser);
            result.theData = request.xeroxUser;
        }
        else if ((users != null) && (users.size() == 1))
        {
            XeroxUser user = users.get(0);
            user.copyData(request.xeroxUser);
            dbs.Save(user);

            result.theData = user;
        }

        return result;
    }

    // -----------------------------------------------------------------------------------------------
    //
    //                                         - Helper -
    //
    // -----------------------------------------------------------------------------------------------

    private XeroxUser createNewXeroxUser() {
        XeroxUser newUser = new XeroxUser();
        // The random UUID string gives the record the id that getXeroxUserById looks up. The
        // record is saved at once, so the next fetch finds it instead of creating another.
        newUser.id = UUID.randomUUID().toString();

        newUser.lastSelectedUserDetails = new PersonalDetails();

        MMDbService dbs = new MMDbService();
        dbs.Save(newUser);

        return newUser;
    }

}
