package com.branerix.ln.servicerequests;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.branerix.ln.servicerequests.database.SRDBOperations;
import com.branerix.ln.servicerequests.database.SRSqliteDatabase;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Answers;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Questions;
import com.branerix.ln.servicerequests.httphelper.XMLParser;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.properties.AttachmentsProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Shared by the Robolectric tests. The app keeps its state in singletons that outlive a test's
 * Application: each test starts with none of them, as a freshly started app does.
 */
public final class TestSupport {

    /** The classes whose static instance of themselves is the app's state. */
    private static final Class<?>[] SINGLETONS = {
            SharedValues.class,
            ApplicationProperties.class,
            XMLParser.class,
            SRDBOperations.class,
            SRSqliteDatabase.class,
            Questions.class,
            Answers.class,
            AnalyticsService.class,
            // ViewModelProviders.of keeps the factory of the first Application it saw
            ViewModelProvider.AndroidViewModelFactory.class,
    };

    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // its instance is final: the attachments of the current flow are its state
        AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
        // FileProvider keeps the folders it found for each authority: those of an earlier test's storage
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }
}
