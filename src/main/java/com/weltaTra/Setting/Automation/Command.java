/*
 * One command choice, stored by its command_id in SmartDevice.commands.
 */
package com.weltaTra.Setting.Automation;

public class Command {
     String command_id;
     String command_display;
}
