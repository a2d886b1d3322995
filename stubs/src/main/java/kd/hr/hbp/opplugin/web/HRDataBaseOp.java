package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/**
 * Stand-in for the host platform: the base of the HR op plug-ins.
 */
public class HRDataBaseOp extends AbstractOperationServicePlugIn {
}
