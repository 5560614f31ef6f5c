package com.bralalor.diag.xmlbean;

/**
 * Common superclass of the routine XML entities (Step, CaseEntity, ConfigedDid.CaseEntity). It
 * carries no XML fields of its own, so the subclasses' aliases decide every element.
 */
public class ProcEntity {
}
