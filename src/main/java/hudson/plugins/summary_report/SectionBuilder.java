/*
 * Collects the parser's start/end events into one Section using a single slot and an open flag per
 * container kind. Each start call creates a fresh container in its slot, and the matching end call
 * attaches it to its parent. An end call whose container is not open does nothing. Fields and
 * tables go to the open accordion first, then to the open tab, then to the section, while tabs and
 * accordions always go to the section. Calls must therefore be properly paired and nested, as
 * ParserTree emits them, before build() returns the section.
 */
package hudson.plugins.summary_report;

import hudson.plugins.summary_report.report.Accordion;
import hudson.plugins.summary_report.report.Field;
import hudson.plugins.summary_report.report.Section;
import hudson.plugins.summary_report.report.Tab;
import hudson.plugins.summary_report.report.Table;
import hudson.plugins.summary_report.report.Tabs;
import hudson.plugins.summary_report.report.Td;
import hudson.plugins.summary_report.report.Tr;

/**
 * Builds the report hierarchy from the events produced by the YAML and JSON parsers.
 *
 * <p>
 * Each start event opens a container, the matching end event attaches it to the enclosing
 * container: fields and tables go to the open accordion, else to the open tab, else to the section.
 * </p>
 *
 */
final class SectionBuilder {

    /**
     * Created once and filled in place; build() returns this same instance.
     */
    private final Section section = new Section();

    /** Containers most recently opened by the parser. */
    private Tabs tabs;
    private Tab tab;
    private Accordion accordion;
    private Field field;
    private Table table;
    private Tr row;
    private Td cell;
    private boolean inSection;
    /** Whether each container is currently open. */
    private boolean inTabs;
    private boolean inTab;
    private boolean inAccordion;
    private boolean inField;
    private boolean inTable;
    private boolean inRow;
    private boolean inCell;

    /**
     * ParserTree passes null for line and column.
     */
    void startSection(final String name, final String line, final String column, final String fontColor) {
        inSection = true;
        section.setSectionName(name);
        section.setLine(line);
        section.setColumn(column);
        section.setFontColor(fontColor);
    }

    /**
     * Only clears the flag, because children were already added to the section as they ended.
     */
    void endSection() {
        if (inSection) {
            inSection = false;
        }
    }

    void startTabs() {
        inTabs = true;
        tabs = new Tabs();
    }

    void endTabs() {
        if (inTabs) {
            inTabs = false;
            // The tabs group joins the section when it closes, so the section lists it after the
            // content that ended before it.
            section.addObject(tabs);
        }
    }

    void startTab(final String name) {
        inTab = true;
        tab = new Tab();
        tab.setTabName(name);
    }

    void endTab() {
        // A tab ending outside an open tabs group is dropped.
        if (inTabs && inTab) {
            inTab = false;
            tabs.addTab(tab);
        }
    }

    void startAccordion(final String name) {
        inAccordion = true;
        accordion = new Accordion();
        accordion.setAccordionName(name);
    }

    void endAccordion() {
        if (inAccordion) {
            inAccordion = false;
            // Accordions go straight to the section, so an accordion is never placed inside a tab
            // or another accordion.
            section.addObject(accordion);
        }
    }

    void startField(final String name, final String value, final String href,
            final String titleColor, final String detailColor) {
        inField = true;
        field = new Field();
        field.setFieldName(name);
        field.setFieldValue(value);
        field.setHref(href);
        field.setTitleColor(titleColor);
        field.setDetailColor(detailColor);
    }

    void endField(final String text) {
        if (!inField) {
            return;
        }
        // A null text leaves the field's content as it was; ParserTree sends null for absent or
        // empty text.
        if (text != null) {
            field.setCdata(text);
        }
        inField = false;
        // The open accordion takes precedence over an open tab.
        if (inAccordion) {
            accordion.addObject(field);
        } else if (inTabs && inTab) {
            tab.addObject(field);
        } else {
            section.addObject(field);
        }
    }

    void startTable(final String sorttable) {
        inTable = true;
        table = new Table();
        table.setSorttable(sorttable);
    }

    void endTable() {
        if (!inTable) {
            return;
        }
        inTable = false;
        // Tables follow the same placement order as fields.
        if (inAccordion) {
            accordion.addObject(table);
        } else if (inTabs && inTab) {
            tab.addObject(table);
        } else {
            section.addObject(table);
        }
    }

    void startRow() {
        inRow = true;
        row = new Tr();
    }

    void endRow() {
        if (inRow) {
            inRow = false;
            // A row that ends outside an open table is not attached anywhere.
            if (inTable) {
                table.addTr(row);
            }
        }
    }

    void startCell(final String value, final String bgColor, final String fontColor,
            final String fontAttribute, final String title, final String href,
            final String align, final String width) {
        inCell = true;
        cell = new Td();
        cell.setTdValue(value);
        cell.setBgColor(bgColor);
        cell.setFontColor(fontColor);
        cell.setFontAttribute(fontAttribute);
        cell.setTitle(title);
        cell.setHref(href);
        cell.setAlign(align);
        cell.setWidth(width);
    }

    void endCell(final String text) {
        if (!inCell) {
            return;
        }
        if (text != null) {
            cell.setCdata(text);
        }
        inCell = false;
        // A cell that ends outside an open row is not attached anywhere.
        if (inRow) {
            row.addTd(cell);
        }
    }

    /** @return whether a field or a cell is currently open. */
    boolean expectsText() {
        return inField || inCell;
    }

    /** @return whether a field is currently open. */
    boolean fieldOpen() {
        return inField;
    }

    /** @return whether a cell is currently open. */
    boolean cellOpen() {
        return inCell;
    }

    Section build() {
        // The live section is returned and not copied, so events sent after build() still change
        // it.
        return section;
    }
}
