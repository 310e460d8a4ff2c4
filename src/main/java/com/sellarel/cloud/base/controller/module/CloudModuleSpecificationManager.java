/*
 * Keeps one account's module specifications in memory and in a Gson-serialized file under the
 * app's files directory. readFromLocal loads the file once per instance; flush replaces the
 * in-memory list and rewrites the file; find searches the loaded list. Instances live in a static
 * SparseArray keyed by account id, and unInit drops the entry so that a later getInstance builds a
 * fresh one.
 */
package com.sellarel.cloud.base.controller.module;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.module.ModuleSpecification;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps one account's module specifications in a local JSON file, so that what was chosen or
 * fetched from the server outlives the process. One instance per account id.
 */
public final class CloudModuleSpecificationManager {

    private static final String tag = CloudModuleSpecificationManager.class.getSimpleName();
    /**
     * Keyed by account id; the static synchronized methods guard it.
     */
    private static final SparseArray<CloudModuleSpecificationManager> managers = new SparseArray<CloudModuleSpecificationManager>();

    private final Account mAccount;
    private final File mFile;
    private List<ModuleSpecification> mSpecifications;

    private CloudModuleSpecificationManager(Account account, Context context) {
        mAccount = account;
        // Account id 42, for example, gives module_specification_42.json.
        mFile = new File(context.getFilesDir(), "module_specification_" + account.getId() + ".json");
    }

    public static synchronized CloudModuleSpecificationManager getInstance(Account account, Context context) {
        // The context is used only when the first manager for an id is created; later calls with
        // the same id return it even for another Account object.
        CloudModuleSpecificationManager manager = managers.get(account.getId());
        if (manager == null) {
            manager = new CloudModuleSpecificationManager(account, context);
            managers.put(account.getId(), manager);
        }
        return manager;
    }

    public static synchronized void unInit(Account account) {
        managers.remove(account.getId());
    }

    public ModuleSpecification find(String moduleId) {
        // Index 0 is the only list readFromLocal returns.
        return findSpecByMoudleId(readFromLocal().get(0), moduleId);
    }

    /**
     * All modules are of category 0, so the file holds one list; it is empty while nothing was
     * written.
     */
    public synchronized List<List<ModuleSpecification>> readFromLocal() {
        // After the first load the in-memory list is served and the file is not read again.
        if (mSpecifications == null) {
            mSpecifications = new ArrayList<ModuleSpecification>();
            if (mFile.exists()) {
                try (Reader reader = new FileReader(mFile)) {
                    List<ModuleSpecification> list = new Gson().fromJson(reader, new TypeToken<List<ModuleSpecification>>() {
                    }.getType());
                    // Gson returns null for an empty file, and in that case the empty list is
                    // kept.
                    if (list != null) {
                        mSpecifications = list;
                    }
                } catch (IOException | JsonParseException e) {
                    // On a read or parse error the empty list stays, so the account appears to
                    // have no specifications.
                    Log.w(tag, "unreadable " + mFile + ": " + e);
                }
            }
        }
        // The outer list is immutable, but the inner list is the live mSpecifications.
        return Collections.singletonList(mSpecifications);
    }

    public synchronized void flush(List<ModuleSpecification> list) {
        // Copying means the caller's later changes to its list do not alter the cached one.
        mSpecifications = new ArrayList<ModuleSpecification>(list);
        try (Writer writer = new FileWriter(mFile)) {
            // The in-memory list is already replaced, even if this write fails.
            new Gson().toJson(mSpecifications, writer);
        } catch (IOException e) {
            Log.w(tag, "unwritable " + mFile + ": " + e);
        }
    }

    /**
     * Writes the default specification of each of the account's modules.
     */
    public void createDefaultFile() {
        List<ModuleSpecification> list = new ArrayList<ModuleSpecification>();
        // Defaults follow the order in which obtain returns the account's modules.
        for (CloudMeasureModule<?> module : CloudMeasureModuleCentreRoot.getInstance().obtain(mAccount)) {
            list.add(module.getDefaultSpecification());
        }
        flush(list);
    }

    public static ModuleSpecification findSpecByMoudleId(List<ModuleSpecification> list, String moduleId) {
        if (list != null) {
            for (ModuleSpecification specification : list) {
                // TextUtils.equals matches null IDs as well, and the first match wins.
                if (TextUtils.equals(specification.getModuleID(), moduleId)) {
                    return specification;
                }
            }
        }
        return null;
    }
}
