// Stand-in for the forms platform (not its real code): the periodic application statistics task.
package com.ibm.freedom.service.storage;

import java.util.concurrent.ScheduledExecutorService;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.stats.IAppStatsService;
import com.ibm.form.nitro.util.FakeComponentContext;

public class AppStatsTimerTask {

	public void setAppStatsService(IAppStatsService pAppStatsService) {
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	public void setScheduledExecutorService(ScheduledExecutorService pScheduledExecutorService) {
	}

	/** The platform's statistics schedule is not rebuilt: nothing is scheduled. */
	public void activate(FakeComponentContext pContext) {
	}
}
