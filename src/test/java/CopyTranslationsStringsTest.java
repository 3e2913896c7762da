import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the tool as a user does: its own main, in a working folder that holds the folder its
 * (Windows) path names.
 */
public class CopyTranslationsStringsTest {

    private static final String RES = "C:\\Android Apps\\SR\\app\\src\\main\\res";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String... lines) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return file;
    }

    @Test
    public void copiesTheNamedStringsIntoEachLanguagesFile() throws Exception {
        String translations = RES + "\\AppsTranslations_Android/";
        write(translations + "strings_de.txt",
                "<string name=\"soldToBusinessPartner\">Auftraggeber</string>",
                "<string name=\"other\">Anders</string>");
        write(translations + "strings_pt-BR.txt",
                "<string name=\"soldToBusinessPartners\">Clientes</string>");
        File german = write(RES + "/values-de/strings.xml", "<resources>", "</resources>");
        File portuguese = write(RES + "\\values-pt-rBR\\strings.xml", "<resources>", "</resources>");

        run();

        String de = new String(Files.readAllBytes(german.toPath()), StandardCharsets.UTF_8);
        assertEquals("<resources>\n\t<string name=\"soldToBusinessPartner\">Auftraggeber</string>\n\n</resources>\n", de);
        String pt = new String(Files.readAllBytes(portuguese.toPath()), StandardCharsets.UTF_8);
        assertEquals("<resources>\n\t<string name=\"soldToBusinessPartners\">Clientes</string>\n\n</resources>\n", pt);
    }

    @Test
    public void copiesTraditionalChineseIntoItsFolderOnASystemWhoseCharsetIsNotUtf8() throws Exception {
        write(RES + "\\AppsTranslations_Android/strings_zh-TW.txt",
                "<string name=\"soldToBusinessPartner\">售達方</string>");
        File chinese = write(RES + "\\values-zh-rTW\\strings.xml", "<resources>", "</resources>");
        new File(folder.getRoot(), RES).mkdir();

        run("-Dfile.encoding=ISO-8859-1");

        String zh = new String(Files.readAllBytes(chinese.toPath()), StandardCharsets.UTF_8);
        assertEquals("<resources>\n\t<string name=\"soldToBusinessPartner\">售達方</string>\n\n</resources>\n", zh);
    }

    /** Runs the tool's main in the working folder, with the given JVM options. */
    private void run(String... options) throws Exception {
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath()));
        command.addAll(Arrays.asList(options));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "CopyTranslationsStrings"));
        Process process = new ProcessBuilder(command).directory(folder.getRoot()).inheritIO().start();
        assertEquals(0, process.waitFor());
    }
}
