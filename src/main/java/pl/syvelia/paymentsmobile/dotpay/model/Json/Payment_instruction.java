/*
 * Holds a payment instruction: its URL, an Operation, and lists of Instruction and
 * InstructionResource entries, with plain getters and setters. Both lists start empty, so their
 * getters return an empty list rather than null unless a setter replaced it.
 */
package pl.syvelia.paymentsmobile.dotpay.model.Json;

import java.util.ArrayList;
import java.util.List;

public class Payment_instruction {

	private String										api_instruction_url;

	private Operation										operation;

	private List<Instruction>							instruction			= new ArrayList<Instruction>();

	private List<InstructionResource>				instruction_resources	= new ArrayList<InstructionResource>();

	public List<Instruction> getInstruction() {
		return instruction;
	}

	public List<InstructionResource> getInstructionResources() {
		return instruction_resources;
	}

	public Operation getOperation() {
		return operation;
	}

	public String get_api_instruction_url() {
		return api_instruction_url;
	}

	public void setInstruction(List<Instruction> instruction) {
		this.instruction = instruction;
	}

	public void setInstructionResources(List<InstructionResource> instruction_resources) {
		this.instruction_resources = instruction_resources;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	public void set_api_instruction_url(String api_instruction_url) {
		this.api_instruction_url = api_instruction_url;
	}

	/**
	 * The labels read PaymentInstruction and instructionResources rather than the class and field
	 * names, so searches in printed output must use these labels.
	 */
	@Override
	public String toString() {
		return "PaymentInstruction{" + "api_instruction_url='" + api_instruction_url + '\'' + ", operation="
				+ operation + ", instruction=" + instruction + ", instructionResources=" + instruction_resources + '}';
	}
}
