package obmerix;

import static org.junit.Assert.*;

import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.ibm.domino.osgi.core.context.ContextInfo;
import com.ibm.form.nitro.datastore.model.IApp;
import com.ibm.form.nitro.datastore.model.IDataStoreFactory;
import com.ibm.form.platform.service.framework.util.ThreadLocalStorage;

import lotus.domino.standin.Server;

public class AppsTest {

	static <T> T as(String pUser, Callable<T> pWork) throws Exception {
		Host.get();
		ContextInfo.setUserSession(Server.get().openSession(pUser, false));
		try {
			return pWork.call();
		} finally {
			ThreadLocalStorage.clear(ThreadLocalStorage.ON_REQUEST_COMPLETE);
			ContextInfo.setUserSession(null);
		}
	}

	static IDataStoreFactory factory() throws Exception {
		Host.get();
		return Activator.sRootModel.getModelFactory();
	}

	static String appXml(String pUid, String pLabel) {
		return "<application uid=\"" + pUid + "\" name=\"n\" label=\"" + pLabel + "\" status=\"new\">"
				+ "<ui><form uid=\"f1\" name=\"F_Form1\" label=\"Form 1\"><states><state uid=\"s1\" id=\"Start\"/></states><items/></form></ui>"
				+ "<security><roles><role uid=\"r1\" name=\"Administrator\" designer=\"true\"><external><user>CN=Bob User/O=Org</user><group>Staff</group></external></role></roles></security>"
				+ "<files/></application>";
	}

	@Test
	public void storeReadListDelete() throws Exception {
		String id = UUID.randomUUID().toString();
		String label = "Apps " + id;
		IDataStoreFactory f = factory();
		as("aadmin", () -> {
			IApp app = f.createApplication();
			app.setUuid(id);
			app.setLabel(label);
			app.setStatus("new");
			app.setContent(appXml(id, label));
			f.getApplicationData().createApplication(app);
			return null;
		});
		as("aadmin", () -> {
			IApp back = f.getApplicationData().getApplicationById("1", id);
			System.out.println("back " + back.getLabel() + " " + back.getStatus() + " " + back.getOwnerId() + " " + back.getContent());
			Iterator<IApp> it = f.getApplicationSearchData().getAllApplicationsASC("1", 1, label, null, f.createApplicationPageResultSetHandlerWithNextResultSetCheck(1, 10));
			while (it.hasNext()) System.out.println("list " + it.next().getLabel());
			System.out.println("count " + f.getApplicationData().countAllApplicationsByStatusLike("1", "%new%"));
			f.getApplicationData().deleteApplication("1", id);
			System.out.println("after " + f.getApplicationData().getApplicationById("1", id));
			System.out.println("inuse " + f.getApplicationData().countApplicationsByIdWithURElevated(id));
			return null;
		});
	}
}
