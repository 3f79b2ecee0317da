package com.evtavio.elmedor.dialog.advanced;

import com.evtavio.elmedor.net.R;

import java.util.HashMap;
import java.util.Map;

public class MigrationPagesDialog extends PagedDialog {
    /**
     * Maps page names to layouts; several regions share the same layout.
     */
    static Map<String, Integer> pageLayouts;

    static {
        pageLayouts = new HashMap();
        pageLayouts.put("MIGRATION-PROGRESS-PAGE", Integer.valueOf(R.layout.page_wizardprogress));
        pageLayouts.put("MIGRATION-ERROR", Integer.valueOf(R.layout.page_migrationerror));
        pageLayouts.put("MIGRATION-UK-PAGE1", Integer.valueOf(R.layout.page_migration1));
        pageLayouts.put("MIGRATION-UK-CONFIRM-SIMPLE", Integer.valueOf(R.layout.page_migrationconfirm));
        pageLayouts.put("MIGRATION-BG-PAGE1", Integer.valueOf(R.layout.page_migration1));
        pageLayouts.put("MIGRATION-BG-CONFIRM-SIMPLE", Integer.valueOf(R.layout.page_migrationconfirm));
        pageLayouts.put("MIGRATION-US_NJ-PAGE1", Integer.valueOf(R.layout.page_migration1nj));
        pageLayouts.put("MIGRATION-US_NJ-CONFIRM-SIMPLE", Integer.valueOf(R.layout.page_migrationconfirm));
        pageLayouts.put("MIGRATION-EU-PAGE1", Integer.valueOf(R.layout.page_migration1));
        pageLayouts.put("MIGRATION-EU-CONFIRM-SIMPLE", Integer.valueOf(R.layout.page_migrationconfirm));
        pageLayouts.put("MIGRATION-PT-PAGE1", Integer.valueOf(R.layout.page_migration1));
        pageLayouts.put("MIGRATION-PT-CONFIRM-SIMPLE", Integer.valueOf(R.layout.page_migrationconfirm));
    }

    @Override
    protected int getPageLayoutId(String data) {
        Integer id = pageLayouts.get(data);
        // Unknown page names give 0, meaning no layout.
        if (id == null) {
            return 0;
        }
        return id.intValue();
    }
}
