package cn.aigestudio.datepicker.cons;

/**
 * Stands in for AigeStudio DatePicker's selection-mode enum DPMode (served by no registry). The
 * app's own Tool.DatePicker.DatePicker takes it in setMode.
 */
public enum DPMode {
    SINGLE
}
