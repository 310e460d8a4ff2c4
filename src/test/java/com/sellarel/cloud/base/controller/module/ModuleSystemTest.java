/*
 * Checks the module set per account through the centre root: every account gets 11 modules, a
 * module is found by its tag, a hidden status is kept per account across a release, and after the
 * local file is deleted the server's list sets the statuses. The update helper hides a device's
 * module and waits for the root's result code.
 */
package com.sellarel.cloud.base.controller.module;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.inf.IModuleProxyHolder;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleStatus;
import com.sellarel.stub.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The module list of each account: created for every device, found by tag, its chosen set kept and taken from the server. */
@RunWith(RobolectricTestRunner.class)
public class ModuleSystemTest {

	private CloudMeasureModuleCentreRoot root;

	@Before
	public void setUp() {
		Host.start();
		root = CloudMeasureModuleCentreRoot.getInstance();
	}

	private Account login(String phone) {
		Account account = Host.login(phone, "secret1");
		// Releasing right after login makes the first obtain build the account's modules anew.
		root.release(account);
		return account;
	}

	@Test
	public void eachAccountHasEveryModuleKeepsWhatItHidAndTakesTheServersList() {
		Account a = login("13800000001");
		// Every account starts with 11 modules.
		assertEquals(11, root.obtain(a).size());
		// The urine device's module and the module found by tag "ua" are the same instance.
		assertSame(root.obtain(a, MCloudDevice.URINE), ModuleProxy.findModule("ua"));

		update(a, MCloudDevice.BS);

		// An account carrying only the first id still selects that account's modules after the
		// second login.
		Account first = new Account();
		first.setId(a.getId());
		Account b = login("13800000002");
		// Each account holds its own module instances.
		assertNotSame(root.obtain(first, MCloudDevice.BS), root.obtain(b, MCloudDevice.BS));
		// Hiding a module for one account leaves another's shown.
		assertEquals(ModuleStatus.DISPLAY, root.obtain(b, MCloudDevice.BS).getModuleStatus());

		// After release the hidden status is loaded again, and the visible filter leaves that
		// module out.
		root.release(first);
		assertEquals(ModuleStatus.HIDDEN, root.obtain(first, MCloudDevice.BS).getModuleStatus());
		assertFalse(root.filter(first, IModuleProxyHolder.FilterType.FILTER_TYPE_SINK_VISIABLE).contains(root.obtain(first, MCloudDevice.BS)));

		// with nothing kept on the phone, the server's answer sets the modules
		update(b, MCloudDevice.URINE);
		// Releasing and deleting the saved specification file leaves only the server to supply the
		// statuses.
		root.release(b);
		assertTrue(new File(Host.app().getFilesDir(), "module_specification_" + b.getId() + ".json").delete());
		root.createOrUpdateAllModuleInstancesFromServer(Host.app(), true);
		assertTrue(Host.until(() -> root.obtain(b, MCloudDevice.URINE).getModuleStatus() == ModuleStatus.HIDDEN, 10000));
	}

	/** Hides the device's module of the account, as the device settings screen does. */
	private void update(Account account, MCloudDevice device) {
		// Fetches the account's specifications, hides the device's module among them, and sends
		// the list to the root.
		List<ModuleSpecification> specs = root.getAllModuleSpcification(account);
		CloudModuleSpecificationManager.findSpecByMoudleId(specs, device.getId()).setModuleStatus(ModuleStatus.HIDDEN);
		AtomicReference<Integer> code = new AtomicReference<>();
		root.update(account, specs, (c, o) -> code.set(c));
		// The callback sets the code; the test waits for it and expects 0.
		Host.until(() -> code.get() != null, 10000);
		assertEquals(Integer.valueOf(0), code.get());
	}
}
