/*
 * Runs one-time application setup, using a stored AppSetupHistory record of the AppSetup type as
 * the marker that setup has already run. execute looks that record up; if it is absent, execute
 * runs each registered setup builder and then saves a new record stamped with the current time, so
 * later calls only log and return. Both paths report success. loadAppSetupBuilders registers
 * nothing, so a first run only writes the marker.
 */
package com.cymelia.courier.builder;

import com.db4o.query.Query;
import com.prilero.androidshared.api.data.MMAbstractDataRequest;
import com.prilero.androidshared.api.data.MMDataResult;
import com.prilero.androidshared.db.MMDbService;
import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.model.domain.AppSetupHistory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppSetupBuilder extends MMAbstractBuilder {

    private List<MMIAppSetupBuilder> appSetupBuilders = new ArrayList<MMIAppSetupBuilder>();
    private MMDbService _dbService;

    public AppSetupBuilder() {
        _dbService = new MMDbService();
    }

    // no setup builders are registered
    private void loadAppSetupBuilders() {
    }

    /**
     * Matches on the type's stored value and returns the first hit, or null when there is none, so
     * any matching record counts as setup done.
     */
    private AppSetupHistory getHistoryForType(AppSetupHistory.AppSetupType setupType) {
        Query query = _dbService.ObjectContainer().query();
        query.constrain(AppSetupHistory.class);
        query.descend("type").constrain(setupType.value);
        List<AppSetupHistory> result = query.execute();
        if (result == null || result.size() == 0)
            return null;
        else
            return result.get(0);
    }

    @Override
    public <T> MMDataResult<T> execute(MMAbstractDataRequest dataRequest) {

        MMDataResult<Boolean> result = new MMDataResult<Boolean>();

        loadAppSetupBuilders();

        AppSetupHistory history = getHistoryForType(AppSetupHistory.AppSetupType.AppSetup);

        if (history == null) {

            MMLogger.logInfo("XeroxCourier", String.format("%s  Starting application setup...   %s",
                    getClass().getSimpleName(), new Date()));

            for (MMIAppSetupBuilder appsetupBuilder : appSetupBuilders) {
                appsetupBuilder.execute();
            }
            // The marker is saved only after every builder has run; if one throws, no record is
            // written and setup runs again on the next call.
            AppSetupHistory syncHistory = new AppSetupHistory();
            syncHistory.type = AppSetupHistory.AppSetupType.AppSetup.value;
            syncHistory.lastUpdate = new Date();

            _dbService.Save(syncHistory);

            MMLogger.logInfo("XeroxCourier", String.format("%s  Application setup completed...   %s",
                    getClass().getSimpleName(), new Date()));

            result.successful = true;

        } else {
            MMLogger.logInfo(AppSetupBuilder.class.getSimpleName(), String.format(
                    "%s  Application has already been setup.  Will exit loader.  ", getClass().getName()));
            result.successful = true;
        }

        // Unchecked cast: only successful is set, and theData stays as constructed.
        return (MMDataResult<T>) result;
    }

}
