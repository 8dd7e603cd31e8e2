/*
 * Checks that the default registry holds 26 scripts, returns lists.rsd with title="Lists" and
 * knows no nope.rsd, and that provider "other" holds none.
 */
package LorneTro;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ScriptRegistryTest {
   @Test
   void defaultRegistryHoldsTheSharePointScripts() throws Exception {
      ScriptRegistry registry = ScriptRegistry.getDefault();
      assertTrue(registry.getScript("lists.rsd").contains("title=\"Lists\""));
      assertFalse(registry.hasScript("nope.rsd"));
      assertEquals(26, registry.getScriptNames().length);
      assertEquals(0, ScriptRegistry.forProvider("other").getScriptNames().length);
   }
}
