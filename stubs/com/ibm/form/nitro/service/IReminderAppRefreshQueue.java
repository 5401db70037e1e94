// Stand-in for the forms platform (not its real code): the queue of applications whose reminder data is refreshed in the background.
package com.ibm.form.nitro.service;

import java.util.List;

public interface IReminderAppRefreshQueue {
	void start();

	void stop();

	void addToRedeployQueue(String pAppId);

	void addToRefreshQueue(List<String> pAppIdList);

	void removeFromQueue(String pAppId, Boolean pInterruptCurrent);

	void removeFromQueue(List<String> pAppIdList, Boolean pInterruptCurrent);

	List<String> getApplicationIdsInQueue(boolean pRedeployQueue);

	String getAppIdCurrentlyBeingProcessed();

	String peekForProcessing();

	String pollAfterProcessed();
}
