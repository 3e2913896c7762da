package com.branerix.ln.servicerequests;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Shared by the Robolectric tests. The app keeps its state in singletons that outlive a test's
 * Application: each test starts with none of them, as a freshly started app does.
 */
public final class TestSupport {

    /** The classes whose static instance of themselves is the app's state. */
    private static final String[] SINGLETONS = {
            "com.branerix.ln.servicerequests.sharedpreferences.SharedValues",
            "com.branerix.ln.servicerequests.properties.ApplicationProperties",
            "com.branerix.ln.servicerequests.properties.AttachmentsProperties",
            "com.branerix.ln.servicerequests.httphelper.XMLParser",
            "com.branerix.ln.servicerequests.database.SRDBOperations",
            "com.branerix.ln.servicerequests.database.SRSqliteDatabase",
            "com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Questions",
            "com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Answers",
            "com.branerix.ln.servicerequests.AnalyticsService",
            // ViewModelProviders.of keeps the factory of the first Application it saw
            "androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory",
    };

    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type;
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException notInTheBuildYet) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
